/*
 * Opens a dialog that edits the reminder timers object reached through
 * getDb().getSystem().getReminderTimers(). An anonymous LoadingDialog supplies the button group,
 * three default properties, a validating form model with id ReminderTimerForm and a
 * ReminderTimerForm on that model. isEnabled allows the command only in the FILE and SYSTEM
 * states.
 */
package com.welvotor.ui.commands.optionsMenu.callReminders;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class CallRemindersCommand extends PhoenixCommand {

	private static Log logger = LogFactory.getLog(CallRemindersCommand.class);

	@Override
	protected void doExecuteCommand() {
		new LoadingDialog("ReminderTimerForm.border", 486, 131) {

			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { getDefaultCommand(), getFinishCommand(), getCancelCommand() };
			}

			@Override
			protected String[] getDefaultProperties() {
				// These three names match, in order, the fields ReminderTimerForm adds, so keep
				// both lists in step when adding a property.
				return new String[] { "holdRingback", "parkRingback", "queueOptions" };
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				// The getter chain runs when the model is created; a null system object there
				// would throw NullPointerException.
				return FormModelHelper.createFormModel(getDb().getSystem().getReminderTimers(), "ReminderTimerForm");
			}

			@Override
			protected Form createForm() {
				return new ReminderTimerForm(getFormModel());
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
