/*
 * Clears a form's selection by setting the named property's value model to a new empty list.
 */
package com.welvotor.phoenix.commands;

import java.util.ArrayList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.ActionCommand;

public class UnSelectAllCommand extends ActionCommand {

	private FormModel formModel;
	private String selectedProperty;

	public UnSelectAllCommand(FormModel formModel, String selectedProperty) {
		super("Button_DeselectAll");
		this.formModel = formModel;
		this.selectedProperty = selectedProperty;
	}

	protected void doExecuteCommand() {
		ValueModel selectedValueModel = formModel.getValueModel(selectedProperty);
		// Replaces the value with a fresh empty ArrayList rather than clearing the existing
		// collection in place.
		selectedValueModel.setValue(new ArrayList());
	}
}
