/*
 * Opens a dialog for the directory lookup settings held by the system object, with
 * DirectoryLookupSettingsForm showing the searchType property. It is enabled only in the FILE and
 * SYSTEM states.
 */
package com.welvotor.ui.commands.optionsMenu.directoryLookup;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class DirectoryLookupCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		// Unlike the other option commands here, the dialog takes this command as its first
		// argument instead of a title message key, followed by the numbers 375 and 111.
		new LoadingDialog(this, 375, 111) {
			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { getDefaultCommand(), getFinishCommand(), getCancelCommand() };
			}

			@Override
			protected String[] getDefaultProperties() {
				return new String[] { "searchType" };
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				// The model wraps the directory lookup child of the system object, not the system
				// object, so "searchType" resolves on that child.
				return FormModelHelper.createFormModel(getDb().getSystem().getDirectoryLookup(),
						"DirectoryLookupSettingsForm");
			}

			@Override
			protected Form createForm() {
				return new DirectoryLookupSettingsForm(getFormModel());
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
