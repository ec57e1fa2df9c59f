package com.welvotor.phoenix.commands.upnpStatus;

/**
 * A service of the unit that its port tests and UPnP status cover (/db/portTests/entry[id]): its
 * name, port and transport.
 */
public class Service {

	private final int id;
	private String name;
	/**
	 * Kept as an Integer, so an entry whose port was never set reads null rather than zero.
	 */
	private Integer port;
	private String transport;

	public Service(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Only entries with a name are in use. */
	public boolean hasName() {
		// A name of only whitespace also counts as unused.
		return name != null && name.trim().length() > 0;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getTransport() {
		return transport;
	}

	public void setTransport(String transport) {
		this.transport = transport;
	}
}
