/*
 * Opens a dialog for editing the VoIP trunk settings when the command runs. doExecuteCommand
 * builds an anonymous LoadingDialog whose form model wraps the database's VoIPSys object and whose
 * form is a VoIPTrunkingForm. Just before the dialog shows, it refreshes the port files through
 * the shared PortFileLoader. isEnabled allows the command only in the FILE and SYSTEM command
 * states.
 */
package com.welvotor.ui.commands.optionsMenu.voipTrunking;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.util.portConflict.PortFileLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class VoIPTrunkingCommand extends PhoenixCommand {

	private static Log logger = LogFactory.getLog(VoIPTrunkingCommand.class);

	@Override
	protected void doExecuteCommand() {

		LoadingDialog dialog = new LoadingDialog("OPT_VoIP_DialogTitle", 247, 167) {

			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { getDefaultCommand(), getFinishCommand(), getCancelCommand(), };
			}

			@Override
			protected String[] getDefaultProperties() {
				// These three names are exactly the properties that VoIPTrunkingForm binds.
				return new String[] { "sipServerRegistrationInterval", "trunkSipPort", "trunkRtpPort" };
			}

			@Override
			protected void onAboutToShow() {
				// The loader is a singleton, so its communication manager is set from this dialog
				// each time, before loadFiles is called.
				PortFileLoader pfLoader = PortFileLoader.getInstance();
				pfLoader.setCommunicationManager(getCommunicationManager());
				try {
					pfLoader.loadFiles();
				} catch (Exception e) {
					logger.error("Failed to update ports files", e);
				}
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb().getVoIPSys(), "VoIPTrunkingForm");
			}

			@Override
			protected Form createForm() {
				return new VoIPTrunkingForm(getFormModel());
			}
		};
		dialog.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// INITIAL and any state not listed here disable the command.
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
