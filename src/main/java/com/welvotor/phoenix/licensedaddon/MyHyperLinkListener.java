package com.welvotor.phoenix.licensedaddon;

import java.awt.Desktop;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Opens a link that the user clicks in the purchase page in the system's browser.
 */
public class MyHyperLinkListener implements HyperlinkListener {

	private static final Log logger = LogFactory.getLog(MyHyperLinkListener.class);

	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Only a click opens the browser. Hover enter and exit events are ignored, as are links
		// whose URL could not be formed.
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null) {
			return;
		}
		try {
			Desktop.getDesktop().browse(e.getURL().toURI());
		} catch (Exception ex) {
			logger.error("Failed to open link " + e.getURL(), ex);
		}
	}
}
