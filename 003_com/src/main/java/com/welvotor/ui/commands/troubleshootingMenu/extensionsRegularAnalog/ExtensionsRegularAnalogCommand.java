/*
 * Opens a modal settings dialog for analog extension timing and audio level, backed by a form
 * model over the shared database object. Flash length limits and ringback termination tolerance
 * are plain database properties. The audioLevel value is an extra form value seeded from the first
 * local extension of the first box. On finish the chosen audio level is written to every local
 * extension, and the default command restores it from that same first extension's stored default.
 */
package com.welvotor.ui.commands.troubleshootingMenu.extensionsRegularAnalog;

import com.welvotor.model.AudioLevel;
import com.welvotor.model.LocalExt;
import com.welvotor.model.type.LoadableValue;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;

import java.lang.reflect.Field;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class ExtensionsRegularAnalogCommand extends PhoenixCommand {
    private static final Log logger = LogFactory.getLog(ExtensionsRegularAnalogCommand.class);
	
	@Override
	protected void doExecuteCommand() {
		commitCurrentView();
		
		LoadingDialog dlg = new LoadingDialog("ExtensionsRegularAnalogSettingsForm.Title", 688, 328) {
			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] {
						getDefaultCommand(),
						getFinishCommand(),
						getCancelCommand()
				};
			}
			
			// These are the property paths the default command resets through the base dialog;
			// audioLevel is not listed, so onDefault resets it separately.
			protected String[] getDefaultProperties() {
				return new String[] {
						"system.flash.acceptedMinLength",
						"system.flash.acceptedMaxLength",
						"system.ringbackCallTerminationTolerance"
				};
			}
			
			@Override
			protected void onDefault() {
				super.onDefault();
				try {
					// Reads the private audioLevel field by reflection to reach its LoadableValue
					// wrapper. If the field holds something else, the form keeps its current
					// value, and any failure here, including a missing box or extension, is only
					// logged.
					Object localExt = getDb().getBox().get(0).getLocalExt().get(0);
					Field field = localExt.getClass().getDeclaredField("audioLevel");
					field.setAccessible(true);
					Object obj = field.get(localExt);
					if(obj instanceof LoadableValue){
						Object newValue = ((LoadableValue)obj).getDefaultValue();
						getFormModel().getValueModel("audioLevel").setValue(newValue);
					}
				}catch (Exception e) {
					logger.error("Failed to default audioLevel on class ",e);
				}
			}
			
			@Override
			protected ValidatingFormModel createFormModel() {
				ValidatingFormModel formModel = FormModelHelper.createFormModel(getDb(), "ExtensionsRegularAnalogSettingsForm");
				// Needs at least one box with at least one local extension, otherwise the list
				// lookup throws while the dialog is being built.
				FormHelper.addValueModelToFormModel(formModel, "audioLevel", getDb().getBox().get(0).getLocalExt().get(0).getAudioLevel());
				return formModel;
			}
			@Override
			protected boolean onFinish() {
				// The value is copied only after the base finish succeeds, so a failed finish
				// leaves all extensions unchanged.
				if(super.onFinish()){
					Object audioLevel = getFormModel().getValueModel("audioLevel").getValue();
					for(LocalExt lext : getDb().getAllLocalExts()){
						lext.setAudioLevel((AudioLevel) audioLevel);
					}
					return true;
				}
				return false;
			}
			
			@Override
			protected Form createForm() {
				return new ExtensionsRegularAnalogSettingsForm(getFormModel());
			}
		};
		dlg.showDialog();
	}
	
	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
		// FILE and SYSTEM states enable the command; INITIAL and any other state disable it.
		case INITIAL:
			return false;
		case FILE:
		case SYSTEM:
			return true;
		}
		return false;
	}
}
