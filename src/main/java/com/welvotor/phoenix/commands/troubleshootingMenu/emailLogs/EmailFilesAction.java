package com.welvotor.phoenix.commands.troubleshootingMenu.emailLogs;

import java.util.zip.ZipOutputStream;

/**
 * A group of files that the user can choose to send to support: when enabled, it adds its files to
 * the archive being written.
 */
public abstract class EmailFilesAction {

	/**
	 * Actions start enabled, so they go into the archive unless turned off.
	 */
	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Called only for enabled actions; the caller owns out and closes it afterwards.
	 */
	public abstract void addFilesToStream(ZipOutputStream out) throws Exception;
}
