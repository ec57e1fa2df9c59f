/*
 * Opens a 350 by 200 loading dialog that edits the system's admin info through AdminInfoForm,
 * using a form model built on that object under the ADMIN_INFO_FORM id.
 */
package com.welvotor.ui.commands.toolsMenu.adminInfo;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class AdminInfoCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		new LoadingDialog(this, 350, 200) {
			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb().getSystem().getAdminInfo(), "ADMIN_INFO_FORM");
			}
			@Override
			protected Form createForm() {
				return new AdminInfoForm(getFormModel());
			}
		}.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Only the SYSTEM state enables the command; INITIAL, FILE and any other state fall
		// through to false.
		switch (newState) {
		case INITIAL:
			return false;
		case FILE:
			return false;
		case SYSTEM:
			return true;
		}
		return false;
	}

}
