/*
 * Holds the VoIP number chosen as an extension's caller ID; with a context, the possible values
 * are all VoIP numbers from the database.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableTargetable;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import java.util.List;

public class CallerIdTarget {
	private final ValueHolder<VoIPNumber> target;
	
	public CallerIdTarget() {
		// Without a context, the holder is created with no initial value.
		target = new StaticValue<VoIPNumber>();
	}
	public CallerIdTarget(Context context) {
		target = new LoadableTargetable<VoIPNumber>(context, "/db/localExt/box/callerId", "VoIPCallerID_DEFAULT") {
			@Override
			protected List<VoIPNumber> getPossibleValuesList(Context context) {
				return context.getDb().getAllVoIPNumbers();
			}
		};
	}
	
	public VoIPNumber getTarget() {
		return target.getValue();
	}
	public void setTarget(VoIPNumber target) {
		this.target.setValue(target);
	}

	public void updateContext(Context context) {
		this.target.setContext(context);
	}
	public void forceLoadValues() {
		// The value is read and discarded; that read is the whole effect of this method.
		target.getValue();
	}
	
	public void forceSetValues() {
		target.forceSetValue();
	}
	
	public void applyDefaults() {
		target.defaultValue();
	}
}
