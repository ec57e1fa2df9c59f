/*
 * Lays out the clock preferences panel as a single bound obtainTimeFromPSTNCID field in a
 * MiGLayoutFormBuilder with its default constraints, wrapped by addHelpBorder with the
 * OPT_CLOCK_PanelTitle and Help_Options_ClockPref keys.
 */
package com.welvotor.ui.commands.optionsMenu.clockPreferences;

import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;

public class ClockPreferencesForm extends PhoenixForm {

	public ClockPreferencesForm(FormModel formModel) {
		super(formModel);
	}

	protected JComponent createFormControl() {

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(this.getBindingFactory());

		builder.add("obtainTimeFromPSTNCID");

		builder.addHelpBorder("OPT_CLOCK_PanelTitle", "Help_Options_ClockPref");
		
		return builder.getForm();

	}
}
