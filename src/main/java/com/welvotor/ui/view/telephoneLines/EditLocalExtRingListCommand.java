/*
 * Command that, on each execution, opens a new dialog for choosing which local extensions ring and
 * how often, passing it the title and both value models.
 */
package com.welvotor.ui.view.telephoneLines;

import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import org.springframework.binding.value.ValueModel;

public class EditLocalExtRingListCommand extends PhoenixCommand {
	private final String dialogTitle;
	private final ValueModel extRingVM;
	private final ValueModel allLocalExtVM;

	public EditLocalExtRingListCommand(String id, String dialogTitle, ValueModel extRingVM, ValueModel allLocalExtVM) {
		super(id);
		this.dialogTitle = dialogTitle;
		this.extRingVM = extRingVM;
		this.allLocalExtVM = allLocalExtVM;
	}

	@Override
	protected void doExecuteCommand() {
		// The dialog reads the models when it is built, so each run sees their current values.
		AWTEventThreadHelper.showDialog(new EditLocalExtRingListDialog(dialogTitle, extRingVM, allLocalExtVM));
	}
}
