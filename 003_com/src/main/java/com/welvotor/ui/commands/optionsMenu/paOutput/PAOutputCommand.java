/*
 * Opens a dialog for editing the audio output options and the delayed paging flag of the system
 * object from getDb(), laid out by PAOutputForm. The command is enabled only in the FILE and
 * SYSTEM states.
 */
package com.welvotor.ui.commands.optionsMenu.paOutput;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class PAOutputCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		// The anonymous LoadingDialog gets its form model, form and buttons through the overrides
		// below. The title message key and the two numbers are passed straight to its constructor.
		new LoadingDialog("OPT_AUDIO_DialogTitle", 400, 180) {
			@Override
			protected String[] getDefaultProperties() {
				return new String[] { "audioOutputOptions", "delayedPagingEnabled" };
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				// The form model wraps getDb().getSystem() itself under the form id PAOutputForm,
				// so both listed properties are read from the system object.
				return FormModelHelper.createFormModel(getDb().getSystem(), "PAOutputForm");
			}
			
			@Override
			protected Form createForm() {
				return new PAOutputForm(getFormModel());
			}

			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { getDefaultCommand(), getFinishCommand(), getCancelCommand() };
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
