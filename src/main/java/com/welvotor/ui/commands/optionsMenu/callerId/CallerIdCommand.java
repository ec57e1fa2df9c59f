/*
 * Opens a dialog that edits the missedCallsNotificationEnabled property of the system object from
 * getDb().getSystem(). An anonymous LoadingDialog supplies the button group, the default property,
 * a validating form model with id CallerIdSettings and a CallerIdSettingsForm on that model.
 * isEnabled allows the command only in the FILE and SYSTEM states.
 */
package com.welvotor.ui.commands.optionsMenu.callerId;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class CallerIdCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		new LoadingDialog("CallerIdSettings.title", 250, 110) {

			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { getDefaultCommand(), getFinishCommand(), getCancelCommand() };
			}

			@Override
			protected String[] getDefaultProperties() {
				return new String[] { "missedCallsNotificationEnabled" };
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb().getSystem(), "CallerIdSettings");

			}

			@Override
			protected Form createForm() {
				// The form's constructor accepts only a ValidatingFormModel, unlike the other
				// settings forms, which take a FormModel.
				return new CallerIdSettingsForm(getFormModel());
			}
		}.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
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
