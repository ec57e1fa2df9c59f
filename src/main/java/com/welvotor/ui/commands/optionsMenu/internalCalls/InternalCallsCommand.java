/*
 * Opens a dialog for the intercom settings of the system object, where InternalCallsSettingsForm
 * shows the single enableCascade property. It is enabled only in the FILE and SYSTEM states.
 */
package com.welvotor.ui.commands.optionsMenu.internalCalls;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class InternalCallsCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		// The title key and the numbers 439 and 57 go to the LoadingDialog constructor, and the
		// buttons come from getCommandGroupMembers below.
		new LoadingDialog("OPT_IC_DialogTitle", 439, 57) {
			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { getDefaultCommand(), getFinishCommand(), getCancelCommand() };
			}

			@Override
			protected String[] getDefaultProperties() {
				return new String[] { "enableCascade" };
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				// The form model wraps getDb().getSystem().getIntercom(), so enableCascade is read
				// from the intercom object rather than from the system object.
				return FormModelHelper.createFormModel(getDb().getSystem().getIntercom(),
						"InternalCallsSettingsForm");
			}

			@Override
			protected Form createForm() {
				return new InternalCallsSettingsForm(getFormModel());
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
