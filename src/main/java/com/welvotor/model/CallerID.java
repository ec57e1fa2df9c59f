/*
 * Exposes caller ID entries and routing schemas as two lists built with the given context from
 * fixed paths under "/db/callerID"; the getters return the held lists themselves.
 */
package com.welvotor.model;

import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class CallerID {
	private final List<CallerIDEntry> entry;
	private final List<CallerIDRoutingSchema> routingSchemas;
	
	public CallerID(Context context) {
		this.entry = ModelHelper.createList(context, "/db/callerID/entry", CallerIDEntry.class);
		this.routingSchemas = ModelHelper.createList(context, "/db/callerID/routingSchemas", CallerIDRoutingSchema.class);
	}

	public List<CallerIDEntry> getEntry() { return entry; }
	public List<CallerIDRoutingSchema> getRoutingSchemas() { return routingSchemas; }
}
