/*
 * Shows a read-only panel that lists the country's emergency numbers, taken from the form model,
 * inside a help border.
 */
package com.welvotor.ui.view.autoRouteSelection;

import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.factory.ComponentFactory;

public class EmergencyServiceForm extends PhoenixForm {

    public EmergencyServiceForm(FormModel formModel) {
        super(formModel);
    }

    protected JComponent createFormControl() {
        ComponentFactory componentFactory = getComponentFactory();
        MiGLayoutBuilder builder = new MiGLayoutBuilder();

        String emergString = (String) getValue("countryInfo.countryCode.countryEmergenceNum");
        // A space is added after each comma for display, so "123,456" becomes "123, 456".
        emergString = emergString.replaceAll(",", ", ");

        builder.add(componentFactory.createLabel(getId() + ".EmergencyService.label", new Object[] { emergString }));
        builder.addHelpBorder(getId() + ".EmergencyPanel.label", "Help_ARS_EmgSvcNo");

        return builder.getPanel();
    }
}
