/*
 * Opens the online help page in the system browser. The address comes from formatting the
 * ONLINE_HELP_URI message with the region from the install settings and the language of the
 * default locale. Failures to build or open the address are only logged.
 */
package com.welvotor.phoenix.commands.helpMenu;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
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

/**
 * This class sends user to online help web page.
 *
 */
public class OnlineHelpCommand extends PhoenixCommand {
	private static Log	logger	= LogFactory.getLog(OnlineHelpCommand.class);
	/**
	 * Looked up once when the class loads, so the application services must be ready before this
	 * class is first used.
	 */
	private static MessageSourceAccessor messageSourceAccessor = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	
	@Override
	protected void doExecuteCommand() {
		String urlStr;
		try {
			XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
			String region = installSettings.get("installSettings/region");
			// A missing region falls back to "US", and any other value is uppercased, e.g. "de"
			// becomes "DE".
			if (region == null)
				region = "US";
			else	region = region.toUpperCase();
			// An English default locale gives "EN".
			String lang = Locale.getDefault().getLanguage().toUpperCase();
			// The region fills the first message argument and the language the second.
			urlStr = messageSourceAccessor.getMessage("ONLINE_HELP_URI", new Object[] {region, lang});

			URI uri = new URI(urlStr);
			Desktop.getDesktop().browse(uri);
		} catch (IOException e) {
			// The user sees no error; the failure only goes to the log.
			logger.error("Failed to browse to url", e);
		} catch (URISyntaxException e) {
			logger.error("Failed to browse to url", e);
		}
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		return true;
	}
}
