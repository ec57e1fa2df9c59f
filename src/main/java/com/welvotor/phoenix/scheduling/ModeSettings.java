package com.welvotor.phoenix.scheduling;

import com.welvotor.phoenix.model.ChangeSupportModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The schedule screen's model: automatic mode switching, the current mode, the holiday mode's
 * dates, country and cascade, the unit's running clock, the three modes and the seven days of the
 * week (ids 1, Monday, to 7, Sunday). Changes of the current mode and clock on the unit reach
 * it as a change support model.
 */
public class ModeSettings extends ChangeSupportModel {

	private static final int DAYS_IN_WEEK = 7;

	private boolean useAutoModeSwitching;
	private ModeEnum currentMode;
	private ModeEnum mode3Cascade;
	private List<Date> mode3Dates = new ArrayList<Date>();
	private String mode3Country;
	private RunningCalendar runningCalendar;
	private List<ScheduleDayOfWeek> daysOfWeek = new ArrayList<ScheduleDayOfWeek>();

	public ModeSettings() {
		// Day ids 1 to 7 fill the {0} of the dayOfWeek paths in ModeSettingsLoader.
		for (int id = 1; id <= DAYS_IN_WEEK; id++) {
			daysOfWeek.add(new ScheduleDayOfWeek(id, this));
		}
	}

	public boolean isUseAutoModeSwitching() {
		return useAutoModeSwitching;
	}

	public void setUseAutoModeSwitching(boolean useAutoModeSwitching) {
		this.useAutoModeSwitching = useAutoModeSwitching;
	}

	public ModeEnum getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(ModeEnum currentMode) {
		this.currentMode = currentMode;
	}

	public ModeEnum getMode3Cascade() {
		return mode3Cascade;
	}

	public void setMode3Cascade(ModeEnum mode3Cascade) {
		this.mode3Cascade = mode3Cascade;
	}

	public List<Date> getMode3Dates() {
		return mode3Dates;
	}

	public void setMode3Dates(List<Date> mode3Dates) {
		this.mode3Dates = mode3Dates;
	}

	/** The holiday dates that lie before today. */
	public List<Date> getStaleMode3Dates() {
		List<Date> stale = new ArrayList<Date>();
		if (mode3Dates == null) {
			return stale;
		}
		// The cutoff is local midnight today. A date of yesterday 23:59 is stale, while one at
		// today 00:00 is not.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		for (Date date : mode3Dates) {
			// Null dates are skipped and never counted as stale.
			if (date != null && date.before(today.getTime())) {
				stale.add(date);
			}
		}
		return stale;
	}

	public boolean isMode3DatesStale() {
		return !getStaleMode3Dates().isEmpty();
	}

	public String getMode3Country() {
		return mode3Country;
	}

	public void setMode3Country(String mode3Country) {
		this.mode3Country = mode3Country;
	}

	public RunningCalendar getRunningCalendar() {
		return runningCalendar;
	}

	public void setRunningCalendar(RunningCalendar runningCalendar) {
		this.runningCalendar = runningCalendar;
	}

	/** The unit's three modes, whose names and active flags ModeEnum loads and saves. */
	public ModeEnum[] getModes() {
		// These are the shared enum constants, so edits made through them change the mode state
		// everywhere; values() returns a new array on each call.
		return ModeEnum.values();
	}

	public List<ScheduleDayOfWeek> getDaysOfWeek() {
		return daysOfWeek;
	}

	public void setDaysOfWeek(List<ScheduleDayOfWeek> daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}
}
