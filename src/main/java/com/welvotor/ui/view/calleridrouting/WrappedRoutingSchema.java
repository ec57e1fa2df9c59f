/*
 * Wraps a CallerIDRoutingSchema with a 1-based index for display, passing the label and call
 * handling through to the wrapped schema. Label edits therefore change the model object.
 */
package com.welvotor.ui.view.calleridrouting;

import com.welvotor.model.CallHandlingWithMode3;
import com.welvotor.model.CallerIDRoutingSchema;

public class WrappedRoutingSchema {

	/**
	 * The index is the 1-based position that CallerIdView gives the schema. The no-argument
	 * constructor sets it to -1.
	 */
	private final int index;

	private final CallerIDRoutingSchema routingSchema;

	public WrappedRoutingSchema() {
		index = -1;
		routingSchema = new CallerIDRoutingSchema();
	}

	public WrappedRoutingSchema(int index, CallerIDRoutingSchema routingSchema) {
		this.index = index;
		this.routingSchema = routingSchema;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * There is no setter, so the call-handling object is exposed only through this getter.
	 */
	public CallHandlingWithMode3 getCallHandling() {
		return routingSchema.getCallHandling();
	}

	public String getLabel() {
		return routingSchema.getLabel();
	}

	public void setLabel(String label) {
		routingSchema.setLabel(label);
	}

	@Override
	public boolean equals(Object obj) {
		// Like WrappedEntry, it falls back to the wrapped schema's equals, compared against obj
		// directly.
		if (super.equals(obj)) {
			return true;
		} else {
			return routingSchema.equals(obj);
		}
	}
}
