/*
 * Holds the firmware auto-update settings: an on/off flag plus the TFTP and syslog server names.
 * It is filled and saved by FirmwareUpdateSettingsLoader and bound to FirmwareUpdatesForm. Through
 * getDisableRules it tells the UI which fields depend on the flag.
 */
package com.welvotor.phoenix.commands.toolsMenu.firmwareUpdates;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.model.DisableRulesProvider;

public class FirmwareUpdateSettings implements DisableRulesProvider {
	private boolean enabled;
	private String tftpServer;
	private String syslogServer;
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getTftpServer() {
		return tftpServer;
	}

	public void setTftpServer(String tftpServer) {
		this.tftpServer = tftpServer;
	}

	public String getSyslogServer() {
		return syslogServer;
	}

	public void setSyslogServer(String syslogServer) {
		this.syslogServer = syslogServer;
	}
	
	/**
	 * Both rules tie a server field to the "enabled" property with the value false. The strings
	 * must match the property names used by the loader and the form.
	 */
	DisabledRule[] disabledRules = new DisabledRule[] {
			new DisabledRule("tftpServer", "enabled", false),
			new DisabledRule("syslogServer", "enabled", false)
	};
	
	@Override
	public DisabledRule[] getDisableRules() {
		return disabledRules;
	}
}
