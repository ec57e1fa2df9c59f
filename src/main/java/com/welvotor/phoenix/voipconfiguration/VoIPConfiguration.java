/*
 * Plain data bean for the VoIP system options that the form edits and the loader reads and writes.
 * It holds three registration intervals as strings, the service provider list, a caller-ID choice
 * and a count of reserved external lines. One boolean backs both caller-ID properties, so the
 * "system name" and "extension names" accessors are always each other's negation.
 */
package com.welvotor.phoenix.voipconfiguration;

import com.welvotor.phoenix.common.model.ServiceProviderEnum;

public class VoIPConfiguration {
	public enum Authentication {
		AUTH_NONE,
		AUTH_DIGEST
	};
	
	private String sipServerRegistrationInterval;
	private String internalIpExtRegistrationInterval;
	private String externalIpExtRegistrationInterval;
	/**
	 * Starts as five empty slots from the constructor; a load in VoIPConfigurationLoader replaces
	 * it with ServiceProviderEnum.values(), and the setter stores the caller's array reference
	 * directly.
	 */
	private ServiceProviderEnum[] serviceProviders;
	/**
	 * The only storage for the caller-ID choice; true means system name, false means extension
	 * names.
	 */
	private boolean useSystemNameCallerId;
	private int tsReservedExternalLines;
	
	public VoIPConfiguration() {
		serviceProviders = new ServiceProviderEnum[5];
	}

	public String getExternalIpExtRegistrationInterval() {
		return externalIpExtRegistrationInterval;
	}

	public String getInternalIpExtRegistrationInterval() {
		return internalIpExtRegistrationInterval;
	}

	public ServiceProviderEnum[] getServiceProviders() {
		return serviceProviders;
	}

	public String getSipServerRegistrationInterval() {
		return sipServerRegistrationInterval;
	}

	/**
	 * Derived view of the same flag, so a form can bind a separate radio button to it without any
	 * second field to keep in sync.
	 */
	public boolean isUseExtensionNamesCallerId() {
		return !useSystemNameCallerId;
	}

	public boolean isUseSystemNameCallerId() {
		return useSystemNameCallerId;
	}

	public void setExternalIpExtRegistrationInterval(String externalIpExtRegistrationInterval) {
		this.externalIpExtRegistrationInterval = externalIpExtRegistrationInterval;
	}

	public void setInternalIpExtRegistrationInterval(String internalIpExtRegistrationInterval) {
		this.internalIpExtRegistrationInterval = internalIpExtRegistrationInterval;
	}

	public void setServiceProviders(ServiceProviderEnum[] serviceProviders) {
		this.serviceProviders = serviceProviders;
	}

	public void setSipServerRegistrationInterval(String sipServerRegistrationInterval) {
		this.sipServerRegistrationInterval = sipServerRegistrationInterval;
	}

	public void setTsReservedExternalLines(int tsReservedExternalLines) {
		this.tsReservedExternalLines = tsReservedExternalLines;
	}

	/**
	 * Writing true here stores false in useSystemNameCallerId, so the last setter called wins for
	 * both properties.
	 */
	public void setUseExtensionNamesCallerId(boolean useExtensionNamesCallerId) {
		this.useSystemNameCallerId = !useExtensionNamesCallerId;
	}

	public void setUseSystemNameCallerId(boolean useSystemNameCallerId) {
		this.useSystemNameCallerId = useSystemNameCallerId;
	}

	public int getTsReservedExternalLines() {
		return tsReservedExternalLines;
	}

	
}
