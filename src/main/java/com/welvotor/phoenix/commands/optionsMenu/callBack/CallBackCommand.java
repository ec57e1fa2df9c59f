/*
 * Opens a dialog for the callback ring-count setting when the command runs, and enables the
 * command only in the FILE and SYSTEM states. The anonymous dialog keeps one CallBackSettings
 * instance, one loader and one form built over that same instance, and hands them out through its
 * overridden hooks.
 */
package com.welvotor.phoenix.commands.optionsMenu.callBack;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class CallBackCommand extends PhoenixCommand{
	@Override
	protected void doExecuteCommand() {
		// Each execution builds a new dialog, so the settings object, loader and form are fresh
		// every time it opens.
		LoadableApplicationDialog<CallBackSettings> dialog = new LoadableApplicationDialog<CallBackSettings>("OPT_CB_DialogTitle", 554, 59) {
			private CallBackSettings callBackSettings = new CallBackSettings();
			private CallBackSettingsLoader loader = new CallBackSettingsLoader();
			// The form model wraps the same callBackSettings instance that getModelObject returns,
			// so form edits and the dialog's model are one object.
			private CallBackSettingsForm form = new CallBackSettingsForm(callBackSettings);
			
			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { this.getDefaultCommand(),
						this.getFinishCommand(), this.getCancelCommand() };
			}
			@Override
			protected CallBackSettings getModelObject() {
				return callBackSettings;
			}
			
			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}
			
			@Override
			protected AbstractModelLoader<CallBackSettings> getLoader() {
				// The communication manager is set again on every call, so the loader always uses
				// the command's current manager.
				loader.setCommunicationManager(CallBackCommand.this.getCommunicationManager());
				return loader;
			}
			
			@Override
			protected JComponent createForm() {
				// The form is registered with the dialog before FormBackedDialogPage wraps it and
				// supplies the control shown as the dialog's content.
				addCommitableForm(form);
				return new FormBackedDialogPage(form).getControl();
			}
		};
		dialog.showDialog();		
	}
	
	@Override
	public boolean isEnabled(CommandState newState) {
		// Any state other than the three listed falls through to the final return and leaves the
		// command disabled.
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
