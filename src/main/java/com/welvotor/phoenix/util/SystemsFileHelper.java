package com.welvotor.phoenix.util;

import com.welvotor.comm.api.TSUtils;
import com.welvotor.phoenix.data.CommunicationManager;

/**
 * Remembers, in the user settings, the password saved for each unit the program connects to. A
 * unit is known by its connection; the password is stored encrypted.
 */
public class SystemsFileHelper {

	private static final String SYSTEMS_PATH = "userSettings/systems/";

	private SystemsFileHelper() {
	}

	/** Settings element of a unit: its connection text reduced to a valid name. */
	private static String getSystemPath(String connectionInfo) {
		// Every character outside the allowed set becomes an underscore, so "a:b c" becomes
		// "system_a_b_c". Connections that differ only in replaced characters share one element.
		return SYSTEMS_PATH + "system_" + connectionInfo.replaceAll("[^A-Za-z0-9_.-]", "_");
	}

	private static String getConnectionInfo(CommunicationManager communicationManager) {
		return communicationManager.getDataManager().getConnectionInfo();
	}

	/** The password saved for the connected unit, or null when none is saved. */
	public static String getPassword(CommunicationManager communicationManager) {
		return getPassword(getConnectionInfo(communicationManager));
	}

	/** The password saved for the unit of this connection, or null when none is saved. */
	public static String getPassword(String connectionInfo) {
		XMLConfiguration settings = XMLConfiguration.getUserSettings();
		// Without user settings no password is known.
		if (settings == null) {
			return null;
		}
		String encrypted = settings.get(getSystemPath(connectionInfo) + "/password");
		// An empty stored value is treated the same as no value.
		if (encrypted == null || encrypted.length() == 0) {
			return null;
		}
		return TSUtils.decryptPassword(encrypted, true);
	}

	public static void setPassword(CommunicationManager communicationManager, String password) {
		setPassword(getConnectionInfo(communicationManager), password);
	}

	public static void setPassword(String connectionInfo, String password) {
		XMLConfiguration settings = XMLConfiguration.getUserSettings();
		// Without user settings the password is dropped without any error.
		if (settings != null) {
			settings.set(getSystemPath(connectionInfo) + "/password", TSUtils.encryptPassword(password, true));
		}
	}

	/** Forgets everything saved for the connected unit. */
	public static void removeSystemElement(CommunicationManager communicationManager) {
		removeSystemElement(getConnectionInfo(communicationManager));
	}

	public static void removeSystemElement(String connectionInfo) {
		XMLConfiguration settings = XMLConfiguration.getUserSettings();
		if (settings != null) {
			// Removes the whole element, not only the password.
			settings.remove(getSystemPath(connectionInfo));
		}
	}
}
