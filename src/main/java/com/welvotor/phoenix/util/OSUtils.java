/*
 * Detects the operating system family once and, on Windows, reads the registry to tell whether
 * Internet Explorer is the default browser; HelpUtil uses these answers to choose a help URL.
 * getInstance creates the single instance on first use, and its constructor fixes isWindows and
 * winXpOrHigher from the os.name and os.version properties.
 */
package com.welvotor.phoenix.util;

import Utils.GUIUtils.WWHelpUtility;

import at.jta.NotSupportedOSException;
import at.jta.RegistryErrorException;
import at.jta.Regor;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OSUtils {

	/**
	 * Log output from this class is filed under WWHelpUtility's category, not OSUtils.
	 */
	private static Log logger = LogFactory.getLog(WWHelpUtility.class);

	private static OSUtils singleton = null;
	private static final String WIN_DEF_BRWS_SUBKEY = "http\\shell\\open\\command";

	private boolean winXpOrHigher;
	
	private boolean isWindows;
	
	private static String FAMILY_WINDOWS="windows";
	
	private OSUtils () {
		
		String os = System.getProperty("os.name").toLowerCase(Locale.US);
		// Stays 0 when os.version is not a plain float, which makes winXpOrHigher false.
		float osVersion = 0F;
		try {
			osVersion = Float.parseFloat(System.getProperty("os.version"));
		} catch (NumberFormatException e) {
			// e.g. "10.15.7" or "5.15.0-generic" on non-Windows systems
			logger.info("Could not parse os.version: " + System.getProperty("os.version"));
		}
		
        // Needs os.name to start with windows and a version above 5.0, so 5.1 passes and 5.0
        // fails; isWindows below accepts windows anywhere in the name.
        winXpOrHigher = os.startsWith(FAMILY_WINDOWS) && (osVersion > 5.0F);
        
        isWindows = os.indexOf(FAMILY_WINDOWS) > -1;
	}
	
	public static OSUtils getInstance() {
		if (singleton == null) {
			singleton = new OSUtils();
		}
		return singleton;
	}
	
	public boolean isWindows() {
		return isWindows;
	}
	
	public boolean isWinXPorHigher () {
		return winXpOrHigher;
	}
	
	/**
	 * Reads the default value of HKEY_CLASSES_ROOT\http\shell\open\command and returns true only
	 * if the lower-cased command contains iexplore.exe. A missing key, a missing value, a registry
	 * error or a non-Windows platform all give false.
	 */
	public boolean isWinIEDefaultBrowser() {
		boolean winIE = false;

		int keyHandle = -1;
		try {
			/* Setup registry access */
			Regor winRegWrapper = new Regor();
			
			/* Open the registry key holding the default browser command */
			keyHandle = winRegWrapper.openKey(Regor.HKEY_CLASSES_ROOT,
					WIN_DEF_BRWS_SUBKEY);
			if (keyHandle != -1) {
				/* Read the default value from the registry sub-key */
				byte[] value = winRegWrapper.readValue(keyHandle, null);
				if (value != null) {
					String defaultBrowser = Regor.parseValue(value)
							.toLowerCase();
					logger.info("HKEY_CLASSES_ROOT\\" + WIN_DEF_BRWS_SUBKEY
							+ "=" + defaultBrowser);
					if (defaultBrowser.indexOf("iexplore.exe") != -1) {
						winIE = true;
					}
				}
				/* Close the key */
				winRegWrapper.closeKey(keyHandle);
			}
			else {
				logger.info("Couldn't find key handle for HKEY_CLASSES_ROOT\\" + WIN_DEF_BRWS_SUBKEY);
			}
			
		} catch (RegistryErrorException re) {
			re.printStackTrace();
		} catch (NotSupportedOSException ne) {
			logger.info("Not Windows Platform --- so not accessing registry");
		}
		return winIE;
	}
	
}
