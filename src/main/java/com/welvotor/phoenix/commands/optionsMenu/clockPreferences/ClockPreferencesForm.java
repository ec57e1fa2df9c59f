/*
 * Builds the clock preferences panel as one bound property, obtainTimeFromCID, inside a help
 * border.
 */
package com.welvotor.phoenix.commands.optionsMenu.clockPreferences;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class ClockPreferencesForm extends AbstractForm {

    public ClockPreferencesForm(ClockPreferences voipTrunking) {
        // The form model id is ClockPreferencesForm; the bound name must match the bean's
        // obtainTimeFromCID property.
        super(FormModelHelper.createFormModel(voipTrunking, "ClockPreferencesForm"));
    }

    
    @Override
    protected JComponent createFormControl() {
        SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();

        // No layout constraint string is passed here, unlike the caller-ID form's "gapy 10".
        MiGLayoutFormBuilder builder =
                new MiGLayoutFormBuilder(
                        bindingFactory);

        // Bound by property name, which the loader also uses as its key.
        builder.add("obtainTimeFromCID");

        builder.addHelpBorder("OPT_CLOCK_PanelTitle", "Help_Options_ClockPref");
        
        return builder.getForm();
    }

}
