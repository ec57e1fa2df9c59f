package com.welvotor.ui.commands;

import com.welvotor.ui.dialog.EditTargetableListDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import org.springframework.binding.value.ValueModel;

/**
 * Opens a dialog that edits the list held by one value model, picking from the list held by the
 * other.
 */
public class EditTargetableListCommand extends PhoenixCommand {
	private final String title;
	private final ValueModel selectedVM;
	private final ValueModel availableVM;

	public EditTargetableListCommand(String id, String title, ValueModel selectedVM, ValueModel availableVM) {
		super(id);
		this.title = title;
		this.selectedVM = selectedVM;
		this.availableVM = availableVM;
	}

	@Override
	protected void doExecuteCommand() {
		// A new dialog is built on every run and gets the value models themselves, not their
		// current values.
		AWTEventThreadHelper.showDialog(new EditTargetableListDialog(title, selectedVM, availableVM));
	}
}
