package com.welvotor.util;

import com.welvotor.data.CommunicationManager;

/**
 * The older connection's side of the current version's SystemsFileHelper, which remembers the
 * password saved for each unit; a unit is known by its connection.
 */
public class SystemsFileHelper {

	private SystemsFileHelper() {
	}

	/**
	 * The connection info is the key under which the shared helper stores each unit's entry, so
	 * every method here maps a connection to that key.
	 */
	private static String getConnectionInfo(CommunicationManager communicationManager) {
		return communicationManager.getDataManager().getConnectionInfo();
	}

	public static String getPassword(CommunicationManager communicationManager) {
		return com.welvotor.phoenix.util.SystemsFileHelper.getPassword(getConnectionInfo(communicationManager));
	}

	public static void setPassword(CommunicationManager communicationManager, String password) {
		com.welvotor.phoenix.util.SystemsFileHelper.setPassword(getConnectionInfo(communicationManager), password);
	}

	public static void removeSystemElement(CommunicationManager communicationManager) {
		com.welvotor.phoenix.util.SystemsFileHelper.removeSystemElement(getConnectionInfo(communicationManager));
	}
}
