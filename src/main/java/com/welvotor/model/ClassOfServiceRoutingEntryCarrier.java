package com.welvotor.model;

/**
 * One carrier of a class of service routing entry; the same fields as an ARS rule's carrier.
 */
public class ClassOfServiceRoutingEntryCarrier extends ArsEntryCarrier {

	public ClassOfServiceRoutingEntryCarrier() {
		super();
	}

	public ClassOfServiceRoutingEntryCarrier(Context context) {
		// Reads the carrier fields under the class of service routing path instead of the ARS
		// path.
		super(context, "/db/classOfService/routing/entry/carrier");
	}
}
