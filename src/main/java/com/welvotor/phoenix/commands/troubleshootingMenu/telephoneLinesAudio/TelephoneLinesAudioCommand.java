/*
 * Opens a dialog that lists the system's telephone lines with their calibration gain and writes
 * gain changes back through a loader. While the command runs, an interceptor on
 * calibrateLinesCommand reloads the dialog after each calibration, so the table shows fresh
 * values. The dialog's settings holder is shared by the form that displays it and by the loader
 * that fills and saves it.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesAudio;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ObjectListHolder;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.ActionCommandInterceptor;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class TelephoneLinesAudioCommand extends PhoenixCommand {

	/**
	 * Holds the latest dialog so the interceptor can reload it; it stays null until the command
	 * first runs.
	 */
	private LoadableApplicationDialog<ObjectListHolder<PSTN>> dialog = null;
	
	private ActionCommandInterceptor reloadInterceptor = new ActionCommandInterceptor() {

		@Override
		public boolean preExecution(ActionCommand command) {
			// Returning true lets the calibration command run unchanged.
			return true;
		}

		@Override
		public void postExecution(ActionCommand command) {
			// Runs after calibration has finished, so the reload picks up the values it produced.
			if (dialog != null) {
				dialog.reload();
			}
		}
		
	};

	private class TelephoneLinesAudioSettingsDialog 
		extends LoadableApplicationDialog<ObjectListHolder<PSTN>> {
		
		private ObjectListHolder<PSTN> settings;
		private TelephoneLinesAudioSettingsForm form;
		private TelephoneLinesAudioSettingsLoader loader;

		
		public TelephoneLinesAudioSettingsDialog() {
			super("TelephoneLinesAudioSettingsForm.title", 474, 299);
			settings = new ObjectListHolder<PSTN>();
			loader = new TelephoneLinesAudioSettingsLoader();
		}

		@Override
		protected Object[] getCommandGroupMembers() {
			return new AbstractCommand[] {
					getDefaultCommand(),
					getFinishCommand(),
					getCancelCommand()
			};
		}
		
		@Override
		protected JComponent createForm() {
			// Built on the same settings holder that getModelObject returns, so loaded values
			// appear in this form.
			form = new TelephoneLinesAudioSettingsForm(settings);
			addCommitableForm(form);
			return new FormBackedDialogPage(form).getControl();
		}

		@Override
		protected AbstractModelLoader<ObjectListHolder<PSTN>> getLoader() {
			// Set on every call, so the loader always uses this command's current communication
			// manager.
			loader.setCommunicationManager(TelephoneLinesAudioCommand.this.getCommunicationManager());
			return loader;
		}

		@Override
		protected ChangeSetProvider getChangeSetProvider() {
			return null;
		}

		@Override
		protected ObjectListHolder<PSTN> getModelObject() {
			return settings;
		}
		
	}
	
	
	@Override
	protected void doExecuteCommand() {
		saveCurrentForm();
		// Registered before the dialog is shown and removed once showDialog returns, bracketing
		// the dialog's use.
		getApplicationWindow().getCommandManager().addCommandInterceptor("calibrateLinesCommand", reloadInterceptor );
		
		dialog = new TelephoneLinesAudioSettingsDialog();
		dialog.showDialog();
		
		getApplicationWindow().getCommandManager().removeCommandInterceptor("calibrateLinesCommand", reloadInterceptor );
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Enabled only in the FILE and SYSTEM states; INITIAL and every other state disable it.
		switch(newState) {
		case INITIAL:
			return false;
		case FILE:
		case SYSTEM:
			return true;
		default:
			return false;
		}
	}
}
