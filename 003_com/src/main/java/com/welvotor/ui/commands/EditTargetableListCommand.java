package com.welvotor.ui.commands;

import com.welvotor.ui.dialog.EditTargetableListDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.ActionCommand;

/**
 * Opens a dialog that edits the list held by one value model, picking from the list held by the
 * other.
 */
public class EditTargetableListCommand extends ActionCommand {
	private final String title;
	private final ValueModel selectedVM;
	private final ValueModel availableVM;

	public EditTargetableListCommand(String id, String title, ValueModel selectedVM, ValueModel availableVM) {
		super(id);
		this.title = title;
		this.selectedVM = selectedVM;
		this.availableVM = availableVM;
	}

	protected void doExecuteCommand() {
		AWTEventThreadHelper.showDialog(new EditTargetableListDialog(title, selectedVM, availableVM));
	}
}
