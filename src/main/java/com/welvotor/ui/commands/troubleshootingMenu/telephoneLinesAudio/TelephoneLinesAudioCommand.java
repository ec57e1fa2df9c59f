/*
 * Opens the telephone-lines audio dialog after committing the current view, with Default, Finish
 * and Cancel buttons. The dialog builds its form model from getDb() under the
 * TelephoneLinesAudioSettingsForm id and shows a TelephoneLinesAudioSettingsForm over it. Default
 * resets only the calibrateGain value of each PSTN child model.
 */
package com.welvotor.ui.commands.troubleshootingMenu.telephoneLinesAudio;

import com.welvotor.model.PSTN;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class TelephoneLinesAudioCommand extends PhoenixCommand {

	
	@Override
	protected void doExecuteCommand() {

		// Runs before the dialog is built, because createFormModel reads from getDb().
		commitCurrentView();

		new LoadingDialog("TelephoneLinesAudioSettingsForm.title", 474, 299) {

			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[]{ getDefaultCommand(), getFinishCommand(), getCancelCommand() };
			}

			@Override
			protected void onDefault() {
				// Children whose form object is not a PSTN are left unchanged. A failure on one
				// PSTN is logged, and the loop moves on to the next child.
				for(FormModel formModel : getFormModel().getChildren()) {
					Object obj = formModel.getFormObject();
					if(obj instanceof PSTN) {
						try {
							Object newValue = getDefaultValue(obj, "calibrateGain");
							formModel.getValueModel("calibrateGain").setValue(newValue);
						} catch(Exception e) {
							TelephoneLinesAudioCommand.logger.error("Failed to default calibrateGain on class "+obj.getClass(), e);
						}
					}
				}
			}
			
			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb(), "TelephoneLinesAudioSettingsForm");
			}

			@Override
			protected Form createForm() {
				return new TelephoneLinesAudioSettingsForm(getFormModel());
			}

		}.showDialog();
		

	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Enabled only in the SYSTEM and FILE states; INITIAL and any other state disable it.
		switch(newState) {
		case INITIAL: return false;
		case SYSTEM: return true;
		case FILE: return true;
		default: return false;
		}
	}

}
