/*
 * Opens a loadable dialog for editing extension IP and port settings, and is enabled only when the
 * command state is FILE or SYSTEM. The dialog's instance initializer builds one
 * ExtensionsIpSettings object, binds the form to it and returns the same object from
 * getModelObject. Before loading, port file data is loaded through the PortFileLoader singleton,
 * and the settings loader receives this command's communication manager each time the dialog asks
 * for it.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.extensionsIp;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.portConflict.PortFileLoader;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class ExtensionsIpCommand extends PhoenixCommand {
	@Override
	protected void doExecuteCommand() {		
		new LoadableApplicationDialog<ExtensionsIpSettings>("ExtensionsIpSettingsForm.Title", 750, 430) {
		    private ExtensionsIpSettings extensionsIpSettings;
		    private ExtensionsIpSettingsLoader loader;
		    private ExtensionsIpSettingsForm form;
		    
		    {
		        // The form and getModelObject share this one instance, so the form shows and edits
		        // the same settings object the dialog works with.
		        extensionsIpSettings = new ExtensionsIpSettings();
		        loader = new ExtensionsIpSettingsLoader();
		        form = new ExtensionsIpSettingsForm(extensionsIpSettings);

		    }
		    
			@Override
			protected Object[] getCommandGroupMembers() {
				// Buttons shown, in order: default, finish, cancel.
				return new AbstractCommand[] { getDefaultCommand(), getFinishCommand(), getCancelCommand() };
			}

			@Override
			protected JComponent createForm() {
				addCommitableForm(form);

				return new FormBackedDialogPage(form).getControl();
			}

			@Override
			protected AbstractModelLoader<ExtensionsIpSettings> getLoader() {
				// Set on every call, so the loader always uses this command's current
				// communication manager.
				loader.setCommunicationManager(ExtensionsIpCommand.this.getCommunicationManager());
				return loader;
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}

			@Override
			protected ExtensionsIpSettings getModelObject() {
				return extensionsIpSettings;
			}

			@Override
			protected void preLoad() throws Exception {
                // Port files are loaded before the base preLoad runs; any exception from loadFiles
                // leaves preLoad before super.preLoad is reached.
                PortFileLoader pfLoader = PortFileLoader.getInstance();
                pfLoader.setCommunicationManager(ExtensionsIpCommand.this.getCommunicationManager());
                pfLoader.loadFiles();

				super.preLoad();
			}
		}.showDialog();

	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// INITIAL and any state not listed here disable the command.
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
