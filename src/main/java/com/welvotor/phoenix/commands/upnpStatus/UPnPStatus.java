package com.welvotor.phoenix.commands.upnpStatus;

/**
 * One port mapping that the unit asked of the router through UPnP (/db/upnpStatus/entry[id]), or,
 * for a service with no mapping reported, that service's port in the state NOT_MAPPED.
 */
public class UPnPStatus {

	/**
	 * State values are plain strings; a mapping loaded through setState keeps whatever state
	 * string it was given.
	 */
	public static final String NOT_MAPPED = "NOT_MAPPED";

	private final int id;
	private String description;
	private String protocol;
	private String state;
	private String internalIP;
	private Integer internalPort;
	private Integer externalPort;

	public UPnPStatus(int id) {
		this.id = id;
	}

	/** A service's port that has no mapping (yet). */
	public UPnPStatus(Service service) {
		this.id = service.getId();
		this.description = service.getName();
		this.protocol = service.getTransport();
		// A service has one port, so the external and internal ports start equal; internalIP stays
		// null because no mapping assigned one.
		this.externalPort = service.getPort();
		this.internalPort = service.getPort();
		this.state = NOT_MAPPED;
	}

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Only entries with a description are in use. */
	public boolean hasDescription() {
		// Same rule as Service.hasName: a null or whitespace-only description marks an unused
		// entry.
		return description != null && description.trim().length() > 0;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getInternalIP() {
		return internalIP;
	}

	public void setInternalIP(String internalIP) {
		this.internalIP = internalIP;
	}

	public Integer getInternalPort() {
		return internalPort;
	}

	public void setInternalPort(Integer internalPort) {
		this.internalPort = internalPort;
	}

	public Integer getExternalPort() {
		return externalPort;
	}

	public void setExternalPort(Integer externalPort) {
		this.externalPort = externalPort;
	}
}
