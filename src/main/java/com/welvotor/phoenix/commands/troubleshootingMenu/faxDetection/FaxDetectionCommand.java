/*
 * Opens a dialog that loads, edits and saves the fax detection settings. An anonymous loadable
 * dialog shares one settings object between the form, which edits it, and getModelObject, which
 * hands it to the dialog. The loader reads and writes that object through the command's
 * communication manager. The command is enabled only in the FILE and SYSTEM states.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.faxDetection;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

/**
 * A command for editing the fax detection settings
 */
public class FaxDetectionCommand extends PhoenixCommand {
	
	@Override
	protected void doExecuteCommand() {
		// The title is a message key, and the dialog has a fixed size of 471 by 175.
		new LoadableApplicationDialog<FaxDetectionSettings>("FaxDetectionSettingsForm.Title", 471, 175) {

			// This single instance is bound by the form below and returned by getModelObject, so
			// edits and loaded values meet in one object.
			private FaxDetectionSettings internalCallsSettings = new FaxDetectionSettings();
			private FaxDetectionSettingsLoader loader = new FaxDetectionSettingsLoader();
			private FaxDetectionSettingsForm form = new FaxDetectionSettingsForm(internalCallsSettings);
			
			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { getDefaultCommand(),getFinishCommand(), getCancelCommand() };
			}

			@Override
			protected JComponent createForm() {
				// Registered so the dialog can commit the form's edits into the shared settings
				// object.
				addCommitableForm(form);
				return new FormBackedDialogPage(form).getControl();
			}

			@Override
			protected AbstractModelLoader<FaxDetectionSettings> getLoader() {
				// Set on every call so the loader always uses the communication manager the
				// command holds at that moment.
				loader.setCommunicationManager(FaxDetectionCommand.this.getCommunicationManager());
				return loader;
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}

			@Override
			protected FaxDetectionSettings getModelObject() {
				return internalCallsSettings;
			}

		}.showDialog();

	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// INITIAL, and any state other than FILE or SYSTEM, disables the command.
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
