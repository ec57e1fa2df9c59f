/*
 * Opens a dialog that edits the disabledCallParkedPrompt property of the system object from
 * getDb().getSystem(). An anonymous LoadingDialog supplies the button group, the default property,
 * a validating form model with id CallParkSettingsForm and a CallParkSettingsForm on that model.
 * isEnabled allows the command only in the FILE and SYSTEM states.
 */
package com.welvotor.ui.commands.optionsMenu.callPark;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class CallParkCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		new LoadingDialog("CallParkSettingsForm.title", 324, 120) {

			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { getDefaultCommand(), getFinishCommand(), getCancelCommand() };
			}

			@Override
			protected String[] getDefaultProperties() {
				return new String[] { "disabledCallParkedPrompt" };
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				// The model wraps the whole system object, though the form binds only one of its
				// properties.
				return FormModelHelper.createFormModel(getDb().getSystem(), "CallParkSettingsForm");
			}

			@Override
			protected Form createForm() {
				return new CallParkSettingsForm(getFormModel());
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
