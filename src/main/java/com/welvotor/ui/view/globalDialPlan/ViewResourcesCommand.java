package com.welvotor.ui.view.globalDialPlan;

import java.awt.Desktop;
import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.ActionCommand;

/**
 * Opens the web pages of one location of the directory, at its address and HTTP port, in the
 * desktop browser.
 */
public class ViewResourcesCommand extends ActionCommand {

	private static Log logger = LogFactory.getLog(ViewResourcesCommand.class);

	private final String locationName;
	private final String address;

	public ViewResourcesCommand(String locationName, String address) {
		super("viewResourcesCommand");
		this.locationName = locationName;
		this.address = address;
	}

	@Override
	protected void doExecuteCommand() {
		try {
			Desktop.getDesktop().browse(new URI("http://" + address));
		} catch (Exception e) {
			logger.error("Could not open the resources of " + locationName + " at " + address, e);
		}
	}
}
