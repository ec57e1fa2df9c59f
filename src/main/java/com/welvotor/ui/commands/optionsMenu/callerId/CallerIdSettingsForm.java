/*
 * Builds the caller ID panel as an intro label on its own row, then the bound
 * missedCallsNotificationEnabled field on the next row, with gapy 10 spacing, wrapped by
 * addHelpBorder.
 */
package com.welvotor.ui.commands.optionsMenu.callerId;

import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.factory.ComponentFactory;

public class CallerIdSettingsForm extends PhoenixForm {

	public CallerIdSettingsForm(ValidatingFormModel formModel) {
		super(formModel);
	}

	@Override
	protected JComponent createFormControl() {

		ComponentFactory componentFactory = this.getComponentFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(this.getBindingFactory(), "gapy 10");
		// The spanx constraint makes the label span the remaining columns of its row in the MiG
		// layout.
		builder.add(componentFactory.createLabel("CallerIdSettings.intro"), "spanx");
		builder.row();

		builder.add("missedCallsNotificationEnabled");

		// The border key CallerIdSettings.border differs from the dialog title key
		// CallerIdSettings.title used by the command.
		builder.addHelpBorder("CallerIdSettings.border", "Help_Options_CallerID");
		return builder.getForm();
	}
}
