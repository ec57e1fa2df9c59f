/*
 * Holds which target supplies the E1/T1 caller ID, stored at /db/localExt/box/e1t1CallerId. Its
 * allowed values are every digital line of each box that has E1/T1 trunks, followed by the
 * PRICallerID_DEFAULT constant. The context can be swapped later through updateContext or
 * setContext.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableTargetable;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import java.util.ArrayList;
import java.util.List;

public class E1T1CallerIdTarget extends WeakChangeSupport {
	//path: /db/localExt/box/e1t1CallerId
	private final ValueHolder<Targetable> value;
	
	public E1T1CallerIdTarget() {
		this.value = new StaticValue<Targetable>();
	}
	
	public E1T1CallerIdTarget(Context context) {
		this.value = new LoadableTargetable<Targetable>(context, "/db/localExt/box/e1t1CallerId", this, "e1t1CallerId") {
			@Override
			protected List<Targetable> getPossibleValuesList(Context context) {
				// Boxes without E1/T1 trunks contribute no lines; the default constant is appended
				// last, so it is offered even when no box has trunks.
				List<Targetable> values = new ArrayList<Targetable>();
				for(Box box: context.getDb().getBox()) {
					if(box.getE1t1Trunks() > 0) {
						for(DigitalLine digitalLine: box.getDigitalLine()) {
							values.add(digitalLine);
						}
					}
				}
				values.add(E1T1CallerIdTargetEnumValue.PRICallerID_DEFAULT);
				return values;
			}
		};
	}

	public Targetable getValue() {
		return value.getValue();
	}

	public void setValue(Targetable value) {
		this.value.setValue(value);
	}

	public void updateContext(Context context) {
		value.setContext(context);
	}

	public void setContext(Context context) {
		this.value.setContext(context);
	}

	public void applyDefaults() {
		this.value.defaultValue();
	}

	public void forceSetValues() {
		this.value.forceSetValue();
	}

	/**
	 * Reads the value only to make the holder load it; the result is discarded.
	 */
	public void forceLoadValues() {
		this.value.getValue();
	}
}
