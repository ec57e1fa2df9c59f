/*
 * Opens the VoIP trunking options dialog when run, and is enabled only in the FILE and SYSTEM
 * command states. The anonymous dialog subclass owns one VoIPTrunking object that the form edits
 * and the loader fills, so all three share the same model. Before loading, preLoad gives
 * PortFileLoader this command's communication manager and loads the port files, then runs the
 * superclass preLoad. The loader receives the communication manager each time getLoader is called.
 */
package com.welvotor.phoenix.commands.optionsMenu.voipTrunking;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.portConflict.PortFileLoader;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class VoIPTrunkingCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		LoadableApplicationDialog<VoIPTrunking> dialog = new LoadableApplicationDialog<VoIPTrunking>(
				"OPT_VoIP_DialogTitle", 247, 167) {
			private VoIPTrunking voipTrunking = new VoIPTrunking();
			private VoIPTrunkingLoader loader = new VoIPTrunkingLoader();
			// The form is built around the same voipTrunking instance that getModelObject returns,
			// so loaded values show up in the form.
			private VoIPTrunkingForm form = new VoIPTrunkingForm(voipTrunking);
			
			@Override
			protected Object[] getCommandGroupMembers() {
				// Buttons appear in this order: default, finish, cancel.
				return new AbstractCommand[] { 
						this.getDefaultCommand(), this.getFinishCommand(),
						this.getCancelCommand() };
			}
			
			@Override
			protected void preLoad() throws Exception{
				PortFileLoader pfLoader = PortFileLoader.getInstance();
				// The communication manager has to be set before loadFiles runs.
				pfLoader.setCommunicationManager(VoIPTrunkingCommand.this.getCommunicationManager());
				pfLoader.loadFiles();
				
				super.preLoad();
			}
	
			@Override
			protected JComponent createForm() {
				addCommitableForm(form);
				return new FormBackedDialogPage(form).getControl();
			}
	
			@Override
			protected AbstractModelLoader<VoIPTrunking> getLoader() {
				loader.setCommunicationManager(VoIPTrunkingCommand.this.getCommunicationManager());
				return loader;
			}
			
			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}
	
			@Override
			protected VoIPTrunking getModelObject() {
				return voipTrunking;
			}
		};
		
		dialog.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
		case INITIAL:
			return false;
		case FILE:
			return true; // allow while file is open
		// The position of default does not affect matching: SYSTEM still returns true, and every
		// state not listed returns false.
		default:
			return false;
		case SYSTEM:
			return true;
		}
	}

}
