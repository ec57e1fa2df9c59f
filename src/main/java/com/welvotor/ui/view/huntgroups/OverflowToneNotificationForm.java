/*
 * Builds a single-field panel bound to huntGroups.overflowToneEnabled on the form model passed in,
 * framed by a help border that takes a panel label key and a help key.
 */
package com.welvotor.ui.view.huntgroups;

import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;

public class OverflowToneNotificationForm extends PhoenixForm {

	public OverflowToneNotificationForm(FormModel formModel) {
		super(formModel);
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");
		
		builder.add("huntGroups.overflowToneEnabled");
		
		builder.addHelpBorder("HuntGroup.GlobalPanel.label", "Help_HuntGrp_OF_Notifications");
		return builder.getForm();
	}
}
