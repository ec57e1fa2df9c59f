package com.welvotor.model;

import com.welvotor.model.type.LoadableDate;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import java.util.Date;

/**
 * One carrier of an ARS rule: the code dialled and the time from which it is used.
 */
public class ArsEntryCarrier {

	private final ValueHolder<String> code;
	private final ValueHolder<Date> time;

	/**
	 * Detached carrier: the code is unset and the time is the moment of construction, not a stored
	 * value.
	 */
	public ArsEntryCarrier() {
		code = new StaticValue<String>();
		time = new StaticValue<Date>(new Date());
	}

	public ArsEntryCarrier(Context context) {
		this(context, "/db/ars/entry/carrier");
	}

	/**
	 * For a carrier stored under another path, with the same code and time fields.
	 */
	protected ArsEntryCarrier(Context context, String path) {
		// The code and time keys are both built from the given path, so a subclass path must hold
		// both fields.
		code = new LoadableString(context, path + "/code");
		// Only the time of day is stored, in 12-hour form, for example "2:05:00 PM".
		time = new LoadableDate(context, path + "/time", "h:mm:ss a");
	}

	public String getCode() {
		return code.getValue();
	}

	public void setCode(String code) {
		this.code.setValue(code);
	}

	public Date getTime() {
		return time.getValue();
	}

	public void setTime(Date time) {
		this.time.setValue(time);
	}
}
