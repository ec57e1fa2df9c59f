/*
 * Opens a fax detection settings dialog whose form model is built over the shared database object
 * and shown through FaxDetectionSettingsForm. Its buttons are default, finish and cancel, and the
 * default command covers the fax-over-IP enable flag and the CNG tone selection.
 */
package com.welvotor.ui.commands.troubleshootingMenu.faxDetection;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class FaxDetectionCommand extends PhoenixCommand {
	
	@Override
	protected void doExecuteCommand() {
		
		LoadingDialog dlg = new LoadingDialog("FaxDetectionSettingsForm.Title", 471, 175) {
			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] {
						getDefaultCommand(),
						getFinishCommand(),
						getCancelCommand()
				};
			}
			
			@Override
			protected String[] getDefaultProperties() {
				// These are the property paths the default command resets; they match the two
				// fields bound in the form.
				return new String[] {
						"voIPSys.faxoipEnabled",
						"system.fax.detectionCngTones"
				};
			}
			
			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb(), "FaxDetectionSettingsForm");
			}
			
			@Override
			protected Form createForm() {
				return new FaxDetectionSettingsForm(getFormModel());
			}
		};
		dlg.showDialog();
	}
	
	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
		// Enablement matches ExtensionsRegularAnalogCommand: FILE and SYSTEM enable it, while
		// INITIAL and any other state do not.
		case INITIAL:
			return false;
		case FILE:
		case SYSTEM:
			return true;
		}
		return false;
	}
}
