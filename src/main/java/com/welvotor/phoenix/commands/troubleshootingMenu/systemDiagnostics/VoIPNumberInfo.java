/*
 * Plain holder: the number id and box id are fixed at construction and identify the entry, while
 * the registration fields start null and are filled through setters, with no checking or parsing.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.phoenix.common.model.ServiceProviderEnum;

/**
 * One VoIP number enabled on one box, with its registration with the service provider, as the system diagnostics show it (/db/VoIP/number[id]/box[boxId]).
 */
public class VoIPNumberInfo {

	/**
	 * With boxId, this fixes which entry the object stands for; both are final, so a loaded object
	 * cannot be pointed at another entry.
	 */
	private final int id;
	private final int boxId;
	/**
	 * Registration fields stay null until a setter is called, and values are kept exactly as
	 * given, with no trimming or format check.
	 */
	private String username;
	private String password;
	private ServiceProviderEnum serviceProvider;
	private String digits;
	private String status;
	private String expires;

	public VoIPNumberInfo(int id, int boxId) {
		this.id = id;
		this.boxId = boxId;
	}

	public int getId() {
		return id;
	}

	public int getBoxId() {
		return boxId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public ServiceProviderEnum getServiceProvider() {
		return serviceProvider;
	}

	public void setServiceProvider(ServiceProviderEnum serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	public String getDigits() {
		return digits;
	}

	public void setDigits(String digits) {
		this.digits = digits;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getExpires() {
		return expires;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}


}
