/*
 * Holds the VoIP trunking settings plus the UPnP switch and the HTTP address and port used by the
 * VoIP troubleshooting dialog. VoIPTroubleshootingLoader fills these fields and
 * VoIPTroubleshootingForm binds them by property name.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.voipTroubleshooting;

import com.welvotor.phoenix.commands.optionsMenu.voipTrunking.VoIPTrunking;

/**
 * VoIP trunking model extended with the values shown by the VoIP troubleshooting dialog.
 */
public class VoIPTroubleshooting extends VoIPTrunking {
	/**
	 * Stays null unless the loader runs in system mode, and the form shows its blocked-address
	 * panel only when this is set.
	 */
	private String httpIPAddress;
	private String httpPort;

	private boolean upnpEnabled;
	
	public VoIPTroubleshooting() {
	}

	public String getHttpIPAddress() {
		return httpIPAddress;
	}

	public void setHttpIPAddress(String httpIPAddress) {
		this.httpIPAddress = httpIPAddress;
	}

	public String getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(String httpPort) {
		this.httpPort = httpPort;
	}

	public boolean isUpnpEnabled() {
		return upnpEnabled;
	}

	public void setUpnpEnabled(boolean upnpEnabled) {
		this.upnpEnabled = upnpEnabled;
	}
}
