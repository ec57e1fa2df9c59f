package com.welvotor.util;

import com.welvotor.phoenix.util.XMLConfiguration;
import com.welvotor.comm.api.TSUtils;
import com.welvotor.data.CommunicationManager;

/**
 * Remembers, in the user settings, the password saved for each unit the program connects to. A
 * unit is known by its connection; the password is stored encrypted.
 */
public class SystemsFileHelper {

	private static final String SYSTEMS_PATH = "userSettings/systems/";

	private SystemsFileHelper() {
	}

	/** Settings element of the connected unit: its connection text reduced to a valid name. */
	private static String getSystemPath(CommunicationManager communicationManager) {
		String id = communicationManager.getDataManager().getConnectionInfo();
		return SYSTEMS_PATH + "system_" + id.replaceAll("[^A-Za-z0-9_.-]", "_");
	}

	/** The password saved for the connected unit, or null when none is saved. */
	public static String getPassword(CommunicationManager communicationManager) {
		XMLConfiguration settings = XMLConfiguration.getUserSettings();
		if (settings == null) {
			return null;
		}
		String encrypted = settings.get(getSystemPath(communicationManager) + "/password");
		if (encrypted == null || encrypted.length() == 0) {
			return null;
		}
		return TSUtils.decryptPassword(encrypted, true);
	}

	public static void setPassword(CommunicationManager communicationManager, String password) {
		XMLConfiguration settings = XMLConfiguration.getUserSettings();
		if (settings != null) {
			settings.set(getSystemPath(communicationManager) + "/password", TSUtils.encryptPassword(password, true));
		}
	}

	/** Forgets everything saved for the connected unit. */
	public static void removeSystemElement(CommunicationManager communicationManager) {
		XMLConfiguration settings = XMLConfiguration.getUserSettings();
		if (settings != null) {
			settings.remove(getSystemPath(communicationManager));
		}
	}
}
