/*
 * Builds the directory lookup panel: an HTML message label across the full width, then the bound
 * searchType field, all framed by a titled help border.
 */
package com.welvotor.ui.commands.optionsMenu.directoryLookup;

import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;

public class DirectoryLookupSettingsForm extends PhoenixForm {

	public DirectoryLookupSettingsForm(FormModel formModel) {
		super(formModel);
	}
	
	protected JComponent createFormControl(){
		// "gapy 10" puts a 10-pixel vertical gap between the label row and the field row.
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");
		
		builder.add(FormHelper.createHTMLLabel(getMessage("DirectoryLookupSettingsForm.message"), 300), "spanx");
		builder.row();
		builder.add("searchType");
		builder.addHelpBorder("DirectoryLookupSettingsForm.title", "Help_Options_DialByName");
		
		return builder.getForm();
	}
}
