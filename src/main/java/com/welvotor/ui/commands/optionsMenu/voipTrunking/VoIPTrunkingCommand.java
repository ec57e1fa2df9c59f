/*
 * Opens the VoIP trunking options dialog, which edits the trunk SIP and RTP ports and the
 * registration interval through a form bound to the current database. Before the dialog is shown,
 * the port files are reloaded through the communication manager, so the form's port-conflict
 * checks work from fresh data. The dialog is widened when the configured UI language is French.
 */
package com.welvotor.ui.commands.optionsMenu.voipTrunking;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.phoenix.util.XMLConfiguration;
import com.welvotor.util.portConflict.PortFileLoader;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class VoIPTrunkingCommand extends PhoenixCommand {
	
	/**
	 * Static so the anonymous dialog below can log through the enclosing class.
	 */
	private static Log logger = LogFactory.getLog(VoIPTrunkingCommand.class);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doExecuteCommand() {
		// Default dialog size in pixels, used for every language except French.
		int sizeX=287;
		int sizeY=160;
		// getDisplayLanguage names the language in the JVM's default locale, so this matches only
		// when the configured language is French and the JVM also renders names in French.
		if(getCurrentLocalLanguage().equalsIgnoreCase("français")){
			sizeX=400;
		}
		new LoadingDialog("OPT_VoIP_DialogTitle", sizeX, sizeY) {
			
			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[]{getDefaultCommand(), getFinishCommand(), getCancelCommand()};
			}
			@Override
			protected String[] getDefaultProperties() {
				return new String[]{
						"voIPSys.sipServerRegistrationInterval",
						"voIPSys.trunkSipPort",
						"voIPSys.trunkRtpPort",
					};
			}
			
			@Override
            protected void onAboutToShow() {
				// A load failure is only logged, so the dialog still opens and the conflict checks
				// run with whatever the loader already held.
				PortFileLoader pfLoader = PortFileLoader.getInstance();
				pfLoader.setCommunicationManager(getCommunicationManager());
				try {
					pfLoader.loadFiles();
				} catch (Exception e) {
					VoIPTrunkingCommand.logger.error("Failed to update ports files",e);
				}
			}
			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb(), "VoIPTrunkingForm");
			}

			@Override
			protected Form createForm() {
				return new VoIPTrunkingForm(getFormModel());
			}
		}.showDialog();
	}
	
	private String getCurrentLocalLanguage(){
		String localeStr = XMLConfiguration.getUserSettings().get("userSettings/locale");
		// Only the language part of a setting such as "fr_CA" is kept, here "fr", so the region
		// has no effect on the size choice.
		String[]  localeParts = localeStr.split("_");
		
		Locale locale = new Locale(localeParts[0]);
		return locale.getDisplayLanguage();	
	}


	@Override
	public boolean isEnabled(CommandState newState) {
		// The command is available only once a file or a live system is open.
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
