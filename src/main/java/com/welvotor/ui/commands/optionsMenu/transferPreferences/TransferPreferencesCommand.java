/*
 * Opens the transfer preferences dialog over a form model built on the object returned by
 * getDb().getSystem(). The form therefore binds that object's properties by path. The dialog also
 * gets a fixed list of property paths and offers default, finish and cancel commands.
 */
package com.welvotor.ui.commands.optionsMenu.transferPreferences;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class TransferPreferencesCommand extends PhoenixCommand{

	@Override
	protected void doExecuteCommand() {
		new LoadingDialog("OPT_TRANSF_DialogTitle", 790, 438) {

			@Override
			protected String[] getDefaultProperties() {
				// Each entry is a property path on the system object, written in the same dotted
				// form the form's bindings use.
				return new String[]{
						"transfer.homePhonePrefix",
						"transfer.local.busyAct",
						"transfer.local.noAnswerAct",
						"transfer.remote.busyAct",
						"transfer.remote.noAnswerAct",
						"transfer.remote.blindTransfer",
						"transfer.remote.clearPSTNAfterTransfer",
						"transfer.ringGroup.busyAct",
						"transfer.ringGroup.noAnswerAct",
						"pbxExtensionLength",
						"autoAttendant.disableTransferPrompts"
				};
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb().getSystem(), "TransferPreferencesForm");
			}

			@Override
			protected Form createForm() {
				return new TransferPreferencesForm(getFormModel());
			}

			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[]{getDefaultCommand(), getFinishCommand(), getCancelCommand()};
			}
		}.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Unlike the time command, this one is available in both the FILE and SYSTEM states; only
		// INITIAL and unlisted states return false.
		switch (newState) {
			case INITIAL: return false;
			case FILE: return true;
			case SYSTEM: return true;
		}
		return false;
	}
}
