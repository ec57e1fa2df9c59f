/*
 * Represents one switch time in a weekday schedule: an active flag, the mode to switch to and a
 * time of day. With a context, the values bind to paths under "/db/mode/dayOfWeek/switchTimes".
 * Without one, they are static and default to inactive, no mode and the moment of construction.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableDate;
import com.welvotor.model.type.LoadableTargetable;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import java.util.Date;
import java.util.List;

public class ModeDayOfWeekSwitchTime implements Defaultable {

	private final ValueHolder<Boolean> active;
	private final ValueHolder<ModeInfo> mode;
	private final ValueHolder<Date> time;

	public ModeDayOfWeekSwitchTime() {
		active = new StaticValue<Boolean>(false);
		mode = new StaticValue<ModeInfo>();
		// The time default is captured once, when the object is constructed, not when it is read.
		time = new StaticValue<Date>(new Date());
	}

	public ModeDayOfWeekSwitchTime(Context context) {
		active = new LoadableBoolean(context,
				"/db/mode/dayOfWeek/switchTimes/active");
		// As with continuousRunMode in ModeDayOfWeek, the selectable modes come from the Mode
		// object's info list.
		mode = new LoadableTargetable<ModeInfo>(context,
				"/db/mode/dayOfWeek/switchTimes/mode") {
			@Override
			protected List<ModeInfo> getPossibleValuesList(Context context) {
				return context.getDb().getMode().getInfo();
			}
		};
		// The time is read and written on a 12-hour clock with seconds and an AM/PM marker, such
		// as "2:05:09 PM".
		time = new LoadableDate(context, "/db/mode/dayOfWeek/switchTimes/time",
				"h:mm:ss a");
	}

	public Boolean getActive() {
		return active.getValue();
	}

	public void setActive(Boolean active) {
		this.active.setValue(active);
	}

	public ModeInfo getMode() {
		return mode.getValue();
	}

	public void setMode(ModeInfo mode) {
		this.mode.setValue(mode);
	}

	public Date getTime() {
		return time.getValue();
	}

	public void setTime(Date time) {
		this.time.setValue(time);
	}

	public void applyDefaults() {
		active.defaultValue();
		mode.defaultValue();
		time.defaultValue();
	}

}
