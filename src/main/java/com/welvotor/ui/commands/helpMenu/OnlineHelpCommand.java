/*
 * Opens the desktop browser at an online help address built from the ONLINE_HELP_URL message,
 * filled with the install region and the default locale's language, both upper-cased. Browser and
 * URI errors are only logged, and the command reports itself enabled in every state.
 */
package com.welvotor.ui.commands.helpMenu;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class OnlineHelpCommand extends PhoenixCommand {

	private static Log logger = LogFactory.getLog(OnlineHelpCommand.class);
	private static MessageSourceAccessor messageSourceAccessor =
		(MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	
	@Override
	protected void doExecuteCommand() {
		
		try {
			XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
			String region = installSettings.get("installSettings/region");
			// A missing region setting falls back to US; any other value is upper-cased, so "gb"
			// becomes "GB".
			if(region == null) {
				region = "US";
			} else {
				region = region.toUpperCase();
			}
			
			String lang = Locale.getDefault().getLanguage().toUpperCase();
			
			// Region and language are passed as arguments 0 and 1 of the message; text that is not
			// a valid URI throws URISyntaxException, which is logged below.
			URI urlStr = new URI(messageSourceAccessor.getMessage("ONLINE_HELP_URL", new Object[]{region, lang}));
	
			Desktop.getDesktop().browse(urlStr);
			
		} catch (IOException e) {
			logger.error("Failed to browse to url", e);
		} catch (URISyntaxException e) {
			logger.error("Failed to browse to url", e);
		}
		
		
	}
	
	public boolean isEnabled(CommandState newState) {
		return true;
	}

}
