/*
 * Saves the current form, then shows a dialog that loads, edits and saves one
 * ExtensionsRegularAnalogSettings object. The anonymous dialog creates a single settings instance
 * and hands it both to the form and to getModelObject, so the values the loader fills are the ones
 * the form shows. The loader receives this command's communication manager whenever the dialog
 * asks for it. The command is enabled in the FILE and SYSTEM states and disabled otherwise.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.extensionsRegularAnalog;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class ExtensionsRegularAnalogCommand extends PhoenixCommand {
	
	@Override
	protected void doExecuteCommand() {
		saveCurrentForm();
		
		new LoadableApplicationDialog<ExtensionsRegularAnalogSettings>("ExtensionsRegularAnalogSettingsForm.Title", 688, 328){
			private ExtensionsRegularAnalogSettings extensionsRegularAnalogSettings = new ExtensionsRegularAnalogSettings();
			private ExtensionsRegularAnalogSettingsLoader loader = new ExtensionsRegularAnalogSettingsLoader();
			// The form wraps the same instance that getModelObject returns, so loaded values reach
			// the form without copying.
			private ExtensionsRegularAnalogSettingsForm form = new ExtensionsRegularAnalogSettingsForm(extensionsRegularAnalogSettings);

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
			protected AbstractModelLoader<ExtensionsRegularAnalogSettings> getLoader() {
				// The communication manager is pushed into the loader on every call, so the loader
				// always uses the one this command currently holds.
				loader.setCommunicationManager(ExtensionsRegularAnalogCommand.this.getCommunicationManager());
				return loader;
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}

			@Override
			protected ExtensionsRegularAnalogSettings getModelObject() {
				return extensionsRegularAnalogSettings;
			}
			
		}.showDialog();
		
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		switch(newState){
			case INITIAL:
				return false;
			case FILE:
				return true;
			case SYSTEM:
				return true;
		}
		// Any state not listed above, including INITIAL, leaves the command disabled.
		return false;
	}

}
