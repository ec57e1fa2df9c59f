/*
 * Opens the VoIP troubleshooting dialog, bound to the form model named VoIPTroubleshootingForm
 * over the database. Its default properties are the SIP and RTP trunk ports, the SIP server
 * registration interval and the UPnP switch. Before the dialog shows, the shared port file loader
 * gets the communication manager and reloads its files; a failure there is only logged, so the
 * dialog still opens. On a live system the form also gets the box's host and HTTP port.
 */
package com.welvotor.ui.commands.troubleshootingMenu.voipTroubleshooting;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.util.portConflict.PortFileLoader;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class VoIPTroubleshootingCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		new LoadingDialog("TRBL_VOIP_DialogTitle", 546, 411) {
			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { 
						getDefaultCommand(), 
						getFinishCommand(),
						getCancelCommand() };
			}

			@Override
			protected void onAboutToShow() {
				final PortFileLoader pfLoader = PortFileLoader.getInstance();
				pfLoader.setCommunicationManager(getCommunicationManager());
				try {
					pfLoader.loadFiles();
				} catch (Exception e) {
					VoIPTroubleshootingCommand.logger.error("Failed to update ports files", e);
				}
			}

			protected String[] getDefaultProperties() {
				return new String[] {
						"voIPSys.trunkSipPort",
						"voIPSys.trunkRtpPort",
						"voIPSys.sipServerRegistrationInterval",
						"voIPSys.upnpEnabled"
						};
			}

			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb(),
						"VoIPTroubleshootingForm");
			}

			protected Form createForm() {
				
				if (getDb().isLiveSystem()) {
					// Keeps the part before the first colon, so a connection string such as
					// box:8080 yields box.
					String ipAddress = getDataManager().getConnectionInfo().split(":")[0];
					DataEntry portEntry = new DataEntry(
							"/db/System/httpPort");
					portEntry.setDirectToBox(true);
					try {
						// Fills the entry's value from the system; a read failure leaves the entry
						// as it is, and the form shows its blocked-IP panel only when both host
						// and port are non-null.
						getDataManager().get(portEntry);
					} catch (TSDataAccessException e) {
						// ignore, not fatal
					}
					return new VoIPTroubleshootingForm(getFormModel(), ipAddress, portEntry.getValue());
				}
				else {
					return new VoIPTroubleshootingForm(getFormModel());
				}
				
			}

		}.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Enabled for an opened file or a connected system, and disabled in the initial state and
		// any other state.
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
