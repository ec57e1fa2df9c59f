/*
 * Saves the current form, then opens a dialog that shows and edits the telephone line detection
 * and timer settings. The dialog subclass holds one settings object, one loader and one form built
 * on that object, and hands the loader and that object to the dialog. The command is enabled only
 * in the FILE and SYSTEM states.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesDetectionAndTimers;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class TelephoneLinesDetectionAndTimersCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		saveCurrentForm();
		new LoadableApplicationDialog<TelephoneLinesDetectionAndTimersSettings>("TelephoneLinesDetectionAndTimersSettingsForm.Title", 700, 300) {
			private TelephoneLinesDetectionAndTimersSettings settings = new TelephoneLinesDetectionAndTimersSettings();
			private TelephoneLinesDetectionAndTimersSettingsLoader loader = new TelephoneLinesDetectionAndTimersSettingsLoader();
			// The form wraps the same settings instance that getModelObject returns, so the form
			// and the model the dialog works on are one object.
			private TelephoneLinesDetectionAndTimersSettingsForm form = new TelephoneLinesDetectionAndTimersSettingsForm(settings);


			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { getDefaultCommand(), getFinishCommand(), getCancelCommand() };
			}

			@Override
			protected JComponent createForm() {
				addCommitableForm(form);
				return new FormBackedDialogPage(form).getControl();
			}

			@Override
			protected AbstractModelLoader<TelephoneLinesDetectionAndTimersSettings> getLoader() {
				// The communication manager is taken from the enclosing command on every call, so
				// the loader uses whatever the command holds at that moment.
				loader.setCommunicationManager(TelephoneLinesDetectionAndTimersCommand.this.getCommunicationManager());
				return loader;
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}

			@Override
			protected TelephoneLinesDetectionAndTimersSettings getModelObject() {
				return settings;
			}

		}.showDialog();


	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Any state other than FILE or SYSTEM, including INITIAL, falls through to disabled.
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
