/*
 * Opens a settings dialog for extension IP options and sizes it by whether any active box calls
 * for external extension codecs. The anonymous LoadingDialog loads port files before it is shown
 * and binds its form model to the database. Its form receives two flags: whether an active
 * extension uses one of three listed phone models, and the external codec flag. On a live system
 * the form also gets the connection host and the HTTP port read from the box. The command is
 * enabled only in the FILE and SYSTEM states.
 */
package com.welvotor.ui.commands.troubleshootingMenu.extensionsIp;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.model.Box;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PhoneModel;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.util.portConflict.PortFileLoader;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

@SuppressWarnings("serial")
public class ExtensionsIpCommand extends PhoenixCommand {

	private boolean hasExternalExtensionCodecs = false;

	protected void doExecuteCommand() {

		// Stops at the first active box whose hardware version ends in VSX or that has VoIP
		// trunks. The flag is a field and is reset at the start of each run.
		hasExternalExtensionCodecs = false;
		for(Box box : getDb().getActiveBoxes()) {
			if(box.getHardwareVer().endsWith("VSX") || box.getVoIPTrunks() > 0) {
				hasExternalExtensionCodecs = true;
				break;
			}
		}

		// Height 550 leaves room for the codec options; otherwise 380 is used, with a fixed width
		// of 998.
		int height = 550;
		if(!hasExternalExtensionCodecs) {
			height = 380;
		}

		LoadingDialog dialog = new LoadingDialog("ExtensionsIpSettingsForm.Title", 998, height) {

			// Fixes the order of the dialog's buttons: default, finish, cancel.
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { getDefaultCommand(), getFinishCommand(), getCancelCommand() };
			}

			@Override
			protected String[] getDefaultProperties() {
				// The eight property paths returned for the dialog's default handling, taken from
				// the voIPSys and system sections.
				return new String[] { "voIPSys.internalIpExtRegistrationInterval", 
						"voIPSys.externalIpExtRegistrationInterval", "system.lineAppearanceOptimizationEnabled", 
						"system.httpPort", "voIPSys.extSipPort", "voIPSys.extRtpPort", "voIPSys.extSipGain", 
						"voIPSys.externalExtensionsCodecs"};
			}
			
			protected void onAboutToShow() {
				PortFileLoader pfLoader = PortFileLoader.getInstance();
				pfLoader.setCommunicationManager(getCommunicationManager());
				try {
					// A failure here is logged and the dialog still opens.
					pfLoader.loadFiles();
				} catch (Exception e) {
					logger.error("Failed to update ports files", e);
				}
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb(), "ExtensionsIpSettingsForm");
			}

			@Override
			protected Form createForm() {

				boolean hasNonLAOptimizablePhone = false;

				// Skips inactive extensions and stops at the first active one using any of the
				// three listed phone models.
				for (LocalExt ext : getDb().getAllLocalExts()) {
					if(!ext.isActive()) {
						continue;
					}
					PhoneModel phoneModel = ext.getPhoneModel();
					if (phoneModel == PhoneModel.AASTRA_480I
							|| phoneModel == PhoneModel.AASTRA_9133I
							|| phoneModel == PhoneModel.AASTRA_9143I) {
						hasNonLAOptimizablePhone = true;
						break;
					}
				}

				if (getDb().isLiveSystem()) {
					// Takes the text before the first colon of the connection info, so "host:port"
					// gives "host".
					String ipAddress = getDataManager().getConnectionInfo().split(":")[0];
					DataEntry portEntry = new DataEntry("/db/System/httpPort");
					// Read straight from the box; if the read throws, the exception is ignored and
					// the form gets whatever value the entry holds.
					portEntry.setDirectToBox(true);
					try {
						getDataManager().get(portEntry);
					} catch (TSDataAccessException e) {}
					return new ExtensionsIpSettingsForm(getFormModel(), hasNonLAOptimizablePhone, ipAddress, portEntry.getValue(), hasExternalExtensionCodecs);
				} else {
					// When not live, the form is built without a host or port.
					return new ExtensionsIpSettingsForm(getFormModel(), hasNonLAOptimizablePhone, hasExternalExtensionCodecs);
				}
			}
		};

		dialog.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Only FILE and SYSTEM enable the command; INITIAL and every other state disable it.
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
