package com.welvotor.phoenix.calleridrouting;

import java.util.ArrayList;
import java.util.List;

/**
 * The caller ID routing screen's model: the caller ID entries and the routing schemas they use.
 */
public class CallerId {

	/**
	 * Both lists start empty. The loader clears and refills these same list objects rather than
	 * replacing them.
	 */
	private List<Entry> entries = new ArrayList<Entry>();
	private List<RoutingSchema> routingSchemas = new ArrayList<RoutingSchema>();

	public List<Entry> getEntries() {
		return entries;
	}

	public void setEntries(List<Entry> entries) {
		this.entries = entries;
	}

	public List<RoutingSchema> getRoutingSchemas() {
		return routingSchemas;
	}

	public void setRoutingSchemas(List<RoutingSchema> routingSchemas) {
		this.routingSchemas = routingSchemas;
	}
}
