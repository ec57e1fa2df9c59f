/*
 * Opens a settings dialog that edits three system properties and one extension audio level, then
 * writes that level to every local extension. The form model is built on the database object, with
 * an extra "audioLevel" value model seeded from the first local extension of the first box.
 * Defaulting reads that extension's field by reflection, and finishing copies the chosen value
 * out. The command is enabled in the FILE and SYSTEM states, and outside INITIAL it is visible
 * only when the database has analogs.
 */
package com.welvotor.ui.commands.troubleshootingMenu.extensionsRegularAnalog;

import com.welvotor.model.AudioLevel;
import com.welvotor.model.Box;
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

@SuppressWarnings("serial")
public class ExtensionsRegularAnalogCommand extends PhoenixCommand {

	private static final Log logger = LogFactory.getLog(ExtensionsRegularAnalogCommand.class);

	@Override
	protected void doExecuteCommand() {
		commitCurrentView();
		
		final LoadingDialog dialog = new LoadingDialog("ExtensionsRegularAnalogSettingsForm.Title", 688, 260) {
			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { getDefaultCommand(),
						getFinishCommand(), getCancelCommand() };
			}

			protected String[] getDefaultProperties() {
				return new String[] {
						 "system.flash.acceptedMinLength",
						 "system.flash.acceptedMaxLength",
						 "system.ringbackCallTerminationTolerance"
						};
			}

			/**
			 * Defaults all properties, then resets the extension audio level
			 * to the default value of the first local extension's loadable value.
			 */
			protected void onDefault() {
				super.onDefault();
				try {
					// Needs at least one box and one local extension. An empty list throws here,
					// and the catch below logs it, leaving the other properties at the defaults
					// set above.
					LocalExt lext = getDb().getBox().get(0).getLocalExt().get(0);
					Field field = lext.getClass().getDeclaredField("audioLevel");
					field.setAccessible(true);
					Object ret = field.get(lext);
					// Only a LoadableValue field gives a default. Any other value leaves the audio
					// level as super.onDefault left it.
					if (ret instanceof LoadableValue<?>) {
						Object value = ((LoadableValue<?>) ret).getDefaultValue();
						this.getFormModel().getValueModel("audioLevel").setValue(value);
					}
				} catch (Exception exc) {
					logger.error("Failed to default audioLevel on class ", exc);
				}
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				ValidatingFormModel formModel =
					FormModelHelper.createFormModel(getDb(),	"ExtensionsRegularAnalogSettingsForm");
				// The audio level is added as a separate value model, seeded only from the first
				// extension. onDefault and onFinish find it by the name "audioLevel".
				FormHelper.addValueModelToFormModel(formModel, "audioLevel",
						getDb().getBox().get(0).getLocalExt().get(0).getAudioLevel());
				return formModel;
			}

			@Override
			protected boolean onFinish() {
				// Extensions change only when the base finish succeeds, and its flag is returned
				// unchanged.
				boolean superRet = super.onFinish();
				if(superRet){
					Object value = this.getFormModel().getValueModel("audioLevel").getValue();
					// apply the chosen audio level to every local extension
					for(LocalExt lext: getDb().getAllLocalExts()){
						lext.setAudioLevel((AudioLevel) value);
					}
				}
				return superRet;
			}

			@Override
			protected Form createForm() {
				return new ExtensionsRegularAnalogSettingsForm(getFormModel());
			}
		};
		dialog.showDialog();
	}
	
	/* (non-Javadoc)
	 * @see com.welvotor.ui.commands.PhoenixCommand#isEnabled(com.welvotor.ui.commands.CommandState)
	 */
	@Override
	public boolean isEnabled(CommandState newState) {
		// Only FILE and SYSTEM enable the command. INITIAL and any other state disable it.
		switch(newState) {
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
	
	/* (non-Javadoc)
	 * @see com.welvotor.ui.commands.PhoenixCommand#isVisible(com.welvotor.ui.commands.CommandState)
	 */
	@Override
	public boolean isVisible(CommandState newState) {
		if(CommandState.INITIAL == newState) {
			return false;
		}
		// Visibility is worked out apart from isEnabled, so a visible command can still be
		// disabled.
		return getDb().hasAnalogs();
	}
}
