/*
 * Opens a dialog that edits the time settings object reached through
 * getDb().getSystem().getTime(). An anonymous LoadingDialog supplies the button group, the default
 * property obtainTimeFromPSTNCID, a validating form model with id ClockPreferencesForm and a
 * ClockPreferencesForm on that model. isEnabled allows the command only in the FILE and SYSTEM
 * states.
 */
package com.welvotor.ui.commands.optionsMenu.clockPreferences;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class ClockPreferencesCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		new LoadingDialog("OPT_CLOCK_DialogTitle", 463, 57) {

			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { getDefaultCommand(), getFinishCommand(), getCancelCommand() };
			}

			@Override
			protected String[] getDefaultProperties() {
				// Matches the only field ClockPreferencesForm adds.
				return new String[] { "obtainTimeFromPSTNCID" };
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb().getSystem().getTime(), "ClockPreferencesForm");
			}

			@Override
			protected Form createForm() {
				return new ClockPreferencesForm(getFormModel());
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
