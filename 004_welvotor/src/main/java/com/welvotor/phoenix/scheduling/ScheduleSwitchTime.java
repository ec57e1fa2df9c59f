package com.welvotor.phoenix.scheduling;

import java.util.Date;

/**
 * One timed mode change in a day's schedule: when active, the unit switches to the mode at the
 * time of day.
 */
public class ScheduleSwitchTime {

	private final int id;
	private boolean active;
	private ModeEnum mode;
	private Date time;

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
