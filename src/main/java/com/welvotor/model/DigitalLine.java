/*
 * Models one digital trunk line, keeping its digits, enabled flag and call handling under fixed
 * database paths. With a Context, the values load through Loadable holders that report changes as
 * the "digits" and "enabled" properties. Without one they are in-memory values, the identifiers
 * fall back to -1 and isSupported is false. The box and position indexes from the context build
 * the target key, and isSupported compares the position with the box's E1/T1 trunk count.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import org.springframework.context.MessageSourceResolvable;

public class DigitalLine extends WeakChangeSupport
	implements MessageSourceResolvable, Defaultable, Targetable {
	
	private final Context context;

	//path: /db/digitalLines/number/box/callHandling
	private final CallHandlingWithMode3 callHandling;
	
	//path: /db/digitalLines/number/box/digits
	private final ValueHolder<String> digits;
	
	//path: /db/digitalLines/number/box/enabled
	private final ValueHolder<Boolean> enabled;
	
	/**
	 * Context-free instance: enabled starts false and digits has no initial value.
	 */
	public DigitalLine() {
		this.context = null;
		this.callHandling = new CallHandlingWithMode3("/db/digitalLines/number/box/callHandling");
		this.digits = new StaticValue<String>();
		this.enabled = new StaticValue<Boolean>(false);
	}
	
	public DigitalLine(Context context) {
		this.context = context;
		this.callHandling = new CallHandlingWithMode3(context, "/db/digitalLines/number/box/callHandling");
		this.digits = new LoadableString(context, "/db/digitalLines/number/box/digits", this, "digits");
		this.enabled = new LoadableBoolean(context, "/db/digitalLines/number/box/enabled", this, "enabled");
	}

	public CallHandlingWithMode3 getCallHandling() {
		return callHandling;
	}
	
	public String getDigits() {
		return digits.getValue();
	}

	public void setDigits(String digits) {
		this.digits.setValue(digits);
	}

	public boolean isEnabled() {
		return enabled.getValue();
	}

	public void setEnabled(boolean enabled) {
		this.enabled.setValue(enabled);
	}

	public void applyDefaults() {		
		digits.defaultValue();
		enabled.defaultValue();
	}

	/**
	 * Box index read from the context at the box path; -1 without a context.
	 */
	public int getBoxId() {
		if(context == null) return -1;
		return context.getContext("/db/digitalLines/number/box");
	}
	
	public int getId() {
		if(context == null) return -1;
		return context.getContext("/db/digitalLines/number");
	}
	
	/**
	 * Scans every database box for a matching id and returns null when none matches; the loop
	 * dereferences context, so this needs the Context constructor.
	 */
	public Box getBox() {
		int boxId = getBoxId();
		for(Box box: context.getDb().getBox()) {
			if(boxId == box.getBoxId()) {
				return box;
			}
		}
		return null;
	}

	/**
	 * Example: box 2, position 5 gives "E1T1_BOX2_POS5".
	 */
	public String getTargetKey() {
		return "E1T1_BOX" + getBoxId() + "_POS" + getId();
	}

	public boolean isTargetActive() {
		return isEnabled();
	}
	
	/**
	 * A line counts as supported only while its position does not exceed its box's E1/T1 trunk
	 * count; for example, position 3 on a box with 2 trunks is not supported.
	 */
	public boolean isSupported() {
		if(context == null) return false;
		Box box = getBox();
		int e1t1 = box.getE1t1Trunks();
		return getId() <= e1t1;
	}

	public Object[] getArguments() {
		return null;
	}

	public String[] getCodes() {
		return null;
	}

	/**
	 * Resolving this as a message falls back to showing the line's digits.
	 */
	public String getDefaultMessage() {
		return getDigits();
	}

}
