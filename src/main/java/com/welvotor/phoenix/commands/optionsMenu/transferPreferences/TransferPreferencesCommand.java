/*
 * Opens the transfer preferences dialog, where a TransferPreferencesForm edits one
 * TransferPreferences that the dialog's loader fills and saves. The buttons are Default, Finish
 * and Cancel, and the command is enabled in the FILE and SYSTEM states.
 */
package com.welvotor.phoenix.commands.optionsMenu.transferPreferences;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class TransferPreferencesCommand extends PhoenixCommand {
	
	private static Log logger = LogFactory.getLog(TransferPreferencesCommand.class);

	@Override
	protected void doExecuteCommand() {
		LoadableApplicationDialog<TransferPreferences> dialog = new LoadableApplicationDialog<TransferPreferences>(
				"OPT_TRANSF_DialogTitle", 850, 438) {

			// A fresh model is made for each execution. It must stay declared before form, because
			// field initializers run in order and the form is built on prefs.
			private TransferPreferences prefs = new TransferPreferences();
			private TransferPreferecesLoader loader = new TransferPreferecesLoader();
			private TransferPreferencesForm form = new TransferPreferencesForm(prefs);

			@Override
			protected JComponent createForm() {
				addCommitableForm(form);
				return new FormBackedDialogPage(form).getControl();
			}

			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { getDefaultCommand(), getFinishCommand(), getCancelCommand() };
			}

			@Override
			protected AbstractModelLoader<TransferPreferences> getLoader() {
				// Set on every call so the loader uses the command's current communication
				// manager.
				loader.setCommunicationManager(TransferPreferencesCommand.this.getCommunicationManager());
				return loader;
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}

			@Override
			protected TransferPreferences getModelObject() {
				return prefs;
			}
		};
		dialog.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// FILE also enables this command; only INITIAL and any other state disable it.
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
