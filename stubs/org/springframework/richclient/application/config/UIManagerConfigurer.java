// Stand-in for Spring Rich Client: UIManagerConfigurer, installs the Swing look and feel.
package org.springframework.richclient.application.config;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UIManagerConfigurer {

	private static final Log logger = LogFactory.getLog(UIManagerConfigurer.class);

	/**
	 * Installs the look and feel of that class; one that this platform does not support is left out and the
	 * current one stays.
	 */
	public void setLookAndFeel(String className) throws Exception {
		try {
			UIManager.setLookAndFeel(className);
		} catch (UnsupportedLookAndFeelException e) {
			logger.warn("Look and feel " + className + " is not supported on this platform: " + e.getMessage());
		}
	}
}
