/*
 * Opens a dialog for three reminder timer settings when the command runs, and enables the command
 * only in the FILE and SYSTEM states. The anonymous dialog keeps one ReminderOptionHolder, one
 * ReminderOptionLoader and one ReminderTimerForm built over that holder. The dialog's model hook
 * returns the same holder, and its loader hook returns the loader after giving it the command's
 * communication manager.
 */
package com.welvotor.phoenix.commands.optionsMenu.callReminders;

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

public class CallRemindersCommand extends PhoenixCommand {
	private static Log logger = LogFactory.getLog(CallRemindersCommand.class);
	
	public CallRemindersCommand() {}

	@Override
	protected void doExecuteCommand() {
		// The title key is the same one the form uses for its help border.
		LoadableApplicationDialog<ReminderOptionHolder> dialog = new LoadableApplicationDialog<ReminderOptionHolder>("ReminderTimerForm.border", 486, 131) {
			private ReminderOptionHolder options = new ReminderOptionHolder();
			private ReminderOptionLoader loader = new ReminderOptionLoader();
			// The form model wraps the same options instance that getModelObject returns, so edits
			// and the dialog's model are one object.
			private ReminderTimerForm form = new ReminderTimerForm(options);
			
			@Override
			protected Object[] getCommandGroupMembers() {
				// The dialog's command group holds the default, finish and cancel commands in that
				// order.
				return new AbstractCommand[] { this.getDefaultCommand(),
						this.getFinishCommand(), this.getCancelCommand() };
			}
			@Override
			protected ReminderOptionHolder getModelObject() {
				return options;
			}
			
			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}
			
			@Override
			protected AbstractModelLoader<ReminderOptionHolder> getLoader() {
				// Setting the manager on every call keeps the loader tied to this command's
				// current communication manager.
				loader.setCommunicationManager(CallRemindersCommand.this.getCommunicationManager());
				return loader;
			}
			
			@Override
			protected JComponent createForm() {
				// The form is registered with the dialog before its page control is built and
				// returned as the dialog's content.
				addCommitableForm(form);
				return new FormBackedDialogPage(form).getControl();
			}
		};
		dialog.showDialog();

	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Any state other than the three listed falls through to the final return and disables the
		// command.
		switch(newState) {
		case INITIAL:
			return false;
		case FILE:
		case SYSTEM:
			return true;
		}
		return false;
	}

}
