/*
 * Opens the detection-and-timers dialog after committing the current view, backed by a form model
 * built from getDb() under the TelephoneLinesDetectionAndTimersSettingsForm id. Its Default button
 * resets the three properties listed in getDefaultProperties, which are the same three that the
 * form binds.
 */
package com.welvotor.ui.commands.troubleshootingMenu.telephoneLinesDetectionAndTimers;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class TelephoneLinesDetectionAndTimersCommand extends PhoenixCommand {

	
	@Override
	protected void doExecuteCommand() {

		commitCurrentView();

		new LoadingDialog("TelephoneLinesDetectionAndTimersSettingsForm.Title", 700, 320) {

			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[]{ getDefaultCommand() , getFinishCommand(), getCancelCommand() };
			}

			@Override
			protected String[] getDefaultProperties() {
				// Keep in step with the property paths bound in
				// TelephoneLinesDetectionAndTimersSettingsForm, or Default would skip a shown
				// field or reset one that is not shown.
				return new String[]{"system.cpcDetectionTime", "system.flash.transmittedLength", "system.flash.threeWayCallingInterval"};
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb(), "TelephoneLinesDetectionAndTimersSettingsForm");
			}

			@Override
			protected Form createForm() {
				return new TelephoneLinesDetectionAndTimersSettingsForm(getFormModel());
			}

		}.showDialog();


	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Same rule as the audio command: enabled in SYSTEM and FILE, disabled in INITIAL and any
		// other state.
		switch(newState) {
		case INITIAL: return false;
		case SYSTEM: return true;
		case FILE: return true;
		default: return false;
		}
	}

}
