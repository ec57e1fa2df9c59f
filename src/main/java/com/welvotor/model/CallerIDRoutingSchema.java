/*
 * Combines a routing schema's call handling, which includes the mode-3 settings, with its label;
 * both come from fixed paths under "/db/callerID/routingSchemas".
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

public class CallerIDRoutingSchema {
	private final CallHandlingWithMode3 callHandling;
	private final ValueHolder<String> label;

	/**
	 * The form without a context builds call handling without one and leaves the label with no
	 * initial value.
	 */
	public CallerIDRoutingSchema() {
		this.callHandling = new CallHandlingWithMode3("/db/callerID/routingSchemas/callHandling");
		this.label = new StaticValue<String>();
	}
	
	public CallerIDRoutingSchema(Context context) {
		this.callHandling = new CallHandlingWithMode3(context, "/db/callerID/routingSchemas/callHandling");
		this.label = new LoadableString(context, "/db/callerID/routingSchemas/label");
	}
	
	public CallHandlingWithMode3 getCallHandling() { return callHandling; }
	public String getLabel() { return label.getValue(); }
	public void setLabel(String label) { this.label.setValue(label); }
}
