/*
 * Opens a dialog for the call-park prompt setting when the command runs, and enables the command
 * only in the FILE and SYSTEM states. The anonymous dialog keeps one CallParkSettings instance,
 * one loader and one form over that instance, and hands them out through its overridden hooks.
 */
package com.welvotor.phoenix.commands.optionsMenu.callPark;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class CallParkCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		LoadableApplicationDialog<CallParkSettings> dialog = new LoadableApplicationDialog<CallParkSettings>("CallParkSettingsForm.title", 324, 120) {
			// The field is named callBackSettings but holds CallParkSettings; the form and
			// getModelObject share this one instance.
			private CallParkSettings callBackSettings = new CallParkSettings();
			private CallParkSettingsLoader loader = new CallParkSettingsLoader();
			private CallParkSettingsForm form = new CallParkSettingsForm(callBackSettings);
			
			@Override
			protected Object[] getCommandGroupMembers() {
				// The dialog's command group holds the default, finish and cancel commands in that
				// order.
				return new AbstractCommand[] { this.getDefaultCommand(),
						this.getFinishCommand(), this.getCancelCommand() };
			}
			@Override
			protected CallParkSettings getModelObject() {
				return callBackSettings;
			}
			
			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				// No change-set provider is supplied for this dialog.
				return null;
			}
			
			@Override
			protected AbstractModelLoader<CallParkSettings> getLoader() {
				// The manager is reassigned on every call, so the loader follows the command's
				// current communication manager.
				loader.setCommunicationManager(CallParkCommand.this.getCommunicationManager());
				return loader;
			}
			
			@Override
			protected JComponent createForm() {
				addCommitableForm(form);
				return new FormBackedDialogPage(form).getControl();
			}
		};
		dialog.showDialog();	
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Any state not listed falls through to the final return, so the command stays disabled.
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
