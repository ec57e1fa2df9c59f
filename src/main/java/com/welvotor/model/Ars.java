/*
 * Root of the ARS model for one context, holding the entry list built from /db/ars/entry and the
 * system settings. setEntry discards its argument, so the entries can change only through the list
 * that getEntry returns.
 */
package com.welvotor.model;

import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class Ars {

	private final List<ArsEntry> entry;
	private final ArsSystem system;
	
	public Ars(Context context) {
		this.entry = ModelHelper.createList(context,"/db/ars/entry",ArsEntry.class);
		this.system = new ArsSystem(context);
	}

	public List<ArsEntry> getEntry() {
		return entry;
	}

	public void setEntry(List<ArsEntry> entry) {
		// intentionally ignored
	}

	public ArsSystem getSystem() {
		return system;
	}
}
