/*
 * Holds one row of port test data. Equality and hash code use only serviceName, so two entries
 * with the same name count as equal whatever their port, transport or address. serviceName must be
 * set before either method is called.
 */
package com.welvotor.phoenix.ipconfiguration;

/**
 * Model object for an entry in the "Manual Port Forward Configuration" table.
 */
public class PortTestEntry {

	/**
	 * Not read from the entry's own path; PortTestEntryLoader fills it from a box address.
	 */
	private String ipAddress;
	private String serviceName;
	private int servicePort;
	private String serviceTransport;

	@Override
	public boolean equals(Object obj) {

		if (obj instanceof PortTestEntry) {

			return ((PortTestEntry) obj).serviceName.equals(serviceName);
		} else {

			return false;
		}
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getServiceName() {
		return serviceName;
	}

	public int getServicePort() {
		return servicePort;
	}

	public String getServiceTransport() {
		return serviceTransport;
	}

	@Override
	public int hashCode() {
		return serviceName.hashCode();
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setServicePort(int servicePort) {
		this.servicePort = servicePort;
	}

	public void setServiceTransport(String serviceTransport) {
		this.serviceTransport = serviceTransport;
	}
}
