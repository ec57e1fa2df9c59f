/*
 * Builds the Swing panel for the caller-ID options. An intro label spans the first row, the
 * missedCallsNotificationEnabled property sits on the next row, and a help border surrounds both.
 * The rows are spaced by the "gapy 10" layout constraint.
 */
package com.welvotor.phoenix.commands.optionsMenu.callerId;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class CallerIdSettingsForm extends AbstractForm {

    public CallerIdSettingsForm(CallerIdSettings voipTrunking) {
        // Wraps the given object in a form model with id CallerIdSettings; the property names
        // bound in createFormControl must match its getters and setters.
        super(FormModelHelper.createFormModel(voipTrunking, "CallerIdSettings"));
    }

    @Override
    protected JComponent createFormControl() {
        ComponentFactory componentFactory = getComponentFactory();
        SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();

        MiGLayoutFormBuilder builder =
                new MiGLayoutFormBuilder(
                        bindingFactory,
                        "gapy 10");

        // "spanx" lets the label take the whole row, and row() then starts a new row so the bound
        // property sits below it.
        builder.add(componentFactory.createLabel("CallerIdSettings.intro"), "spanx");

        builder.row();

        // Bound by property name, so renaming the bean property without changing this string
        // breaks the binding.
        builder.add("missedCallsNotificationEnabled");

        builder.addHelpBorder("CallerIdSettings.border", "Help_Options_CallerID");

        return builder.getForm();
    }

}
