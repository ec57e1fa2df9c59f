package com.welvotor.phoenix.scheduling;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * One timed mode change in a day's schedule: when active, the unit switches to the mode at the
 * time of day.
 */
public class ScheduleSwitchTime {

	/**
	 * Set only by the constructor; there is no setter.
	 */
	private final int id;
	/**
	 * A new switch time is inactive, and its mode is null until set.
	 */
	private boolean active;
	private ModeEnum mode;
	/** Midnight until one is loaded or set: the form's time spinner shows a time, never none. */
	private Date time = new GregorianCalendar(1970, Calendar.JANUARY, 1).getTime();

	public ScheduleSwitchTime(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ModeEnum getMode() {
		return mode;
	}

	public void setMode(ModeEnum mode) {
		this.mode = mode;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
