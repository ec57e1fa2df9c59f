/*
 * Opens a dialog that edits the callback settings object returned by getDb().getCallback(). An
 * anonymous LoadingDialog supplies the dialog's button group, its default property, a validating
 * form model over that object and a CallBackSettingsForm built on that model.
 */
package com.welvotor.ui.commands.optionsMenu.callBack;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class CallBackCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		new LoadingDialog("OPT_CB_DialogTitle", 554, 59) {

			@Override
			protected Object[] getCommandGroupMembers() {
				// Three commands make up the dialog's button group, in this order.
				return new AbstractCommand[] { getDefaultCommand(), getFinishCommand(), getCancelCommand() };
			}

			@Override
			protected String[] getDefaultProperties() {
				// Must name the same property the form adds, ringsBeforeHangup.
				return new String[] { "ringsBeforeHangup" };
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb().getCallback(), "CallBackSettingsForm");
			}

			@Override
			protected Form createForm() {
				return new CallBackSettingsForm(getFormModel());
			}
		}.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Only FILE and SYSTEM enable the command; INITIAL and any other state fall through to
		// false.
		switch (newState) {
		case INITIAL:
			return false;
		case FILE:
			return true;
		case SYSTEM:
			return true;
		default:
			return false;
		}
	}
}
