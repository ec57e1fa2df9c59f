/*
 * Menu command that opens a dialog for VoIP troubleshooting settings. Each run builds a new dialog
 * with its own model, loader and form, and the form is created around that model so edits land in
 * it. The loader is handed this command's communication manager, and the port files are fetched
 * through the shared PortFileLoader before loading begins. The dialog offers default, finish and
 * cancel buttons.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.voipTroubleshooting;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.portConflict.PortFileLoader;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

/**
 * Opens the VoIP troubleshooting dialog.
 */
public class VoIPTroubleshootingCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		new LoadableApplicationDialog<VoIPTroubleshooting>("TRBL_VOIP_DialogTitle", 546, 340) {
			private VoIPTroubleshooting voipTrunking = new VoIPTroubleshooting();
			private VoIPTroubleshootingLoader loader = new VoIPTroubleshootingLoader();
			private VoIPTroubleshootingForm form = new VoIPTroubleshootingForm(voipTrunking);

			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[]{ getDefaultCommand(), getFinishCommand(), getCancelCommand() };
			}

			@Override
			protected JComponent createForm() {
				addCommitableForm(form);
				return new FormBackedDialogPage(form).getControl();
			}

			@Override
			protected AbstractModelLoader<VoIPTroubleshooting> getLoader() {
				// Set on every request, so the loader, and through its override the trunking
				// loader it wraps, use the connection this command holds at that moment.
				loader.setCommunicationManager(VoIPTroubleshootingCommand.this.getCommunicationManager());
				return loader;
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}

			@Override
			protected VoIPTroubleshooting getModelObject() {
				return voipTrunking;
			}
			
			@Override
			protected void preLoad() throws Exception {
				PortFileLoader pfLoader = PortFileLoader.getInstance();
				pfLoader.setCommunicationManager(VoIPTroubleshootingCommand.this.getCommunicationManager());
				// The port file loader is a shared instance, so it gets this command's connection
				// right before loadFiles, and all of this runs ahead of the base class preLoad
				// step.
				pfLoader.loadFiles();

				super.preLoad();
			}

		}.showDialog();
	}

	/*
	 * Enable the menu item in FILE and SYSTEM modes, disable in other modes. 
	 * @see com.welvotor.phoenix.commands.PhoenixCommand#isEnabled(com.welvotor.phoenix.commands.CommandState)
	 */
	@Override
	public boolean isEnabled(CommandState newState) {
		// Any state other than FILE and SYSTEM, including any new enum constant, reaches default
		// and disables the item.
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
