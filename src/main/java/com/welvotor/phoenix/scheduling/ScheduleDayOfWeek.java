/*
 * Model for one weekday of the automatic mode schedule: a continuous-run flag and mode, four
 * switch times, and a reference to the owning ModeSettings. The loader fills its fields by
 * property name using the day id, and the form enables or disables its fields through the rules
 * built in getDisableRules.
 */
package com.welvotor.phoenix.scheduling;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.model.DisableRulesProvider;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class ScheduleDayOfWeek implements DisableRulesProvider {
	/**
	 * Sets the array length here and the number of switch-time entries the loader builds per day.
	 */
	public static final int MAX_SWITCH_TIME = 4;

	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services()
			.getService(MessageSourceAccessor.class);

	private final int id;
	private boolean continuousRun = false;
	private ModeEnum continuousRunMode = null;
	private ModeSettings modeSettings = null;

	private ScheduleSwitchTime[] switchTimes = new ScheduleSwitchTime[MAX_SWITCH_TIME];
	
	DisabledRule[] disabledRules;
	

	public ScheduleDayOfWeek() {
		for (int i = 0; i < switchTimes.length; i++) {
			// Switch times are numbered from 1, matching the 1-based index in the database paths.
			switchTimes[i] = new ScheduleSwitchTime(i + 1);
		}
		disabledRules = new DisabledRule[0];
		// A day built this way has id -1, so its name shows as Unknown.
		id = -1;
		modeSettings = new ModeSettings();
	}

	public ScheduleDayOfWeek(int id, ModeSettings modeSettings) {
		for (int i = 0; i < switchTimes.length; i++) {
			switchTimes[i] = new ScheduleSwitchTime(i + 1);
		}
		disabledRules = new DisabledRule[0];
		this.id = id;
		this.modeSettings = modeSettings;
	}

	public int getId() {
		return id;
	}

	public boolean isContinuousRun() {
		return continuousRun;
	}

	public void setContinuousRun(boolean continuousRun) {
		this.continuousRun = continuousRun;
	}

	public boolean isNotContinuousRun() {
		return !continuousRun;
	}

	/**
	 * Inverse setter: passing true stores continuousRun as false, giving a bindable property that
	 * is checked when the day is not continuous.
	 */
	public void setNotContinuousRun(boolean continuousRun) {
		this.continuousRun = !continuousRun;
	}

	public ModeEnum getContinuousRunMode() {
		return continuousRunMode;
	}

	public void setContinuousRunMode(ModeEnum continuousRunMode) {
		this.continuousRunMode = continuousRunMode;
	}

	public ScheduleSwitchTime[] getSwitchTimes() {
		return switchTimes;
	}

	public void setSwitchTimes(ScheduleSwitchTime[] switchTimes) {
		this.switchTimes = switchTimes;
	}

	// ids run from 1 (Monday) to 7 (Sunday)
	public String getDayOfWeekString() {
		switch (id) {
		case 1:
			return messageSource.getMessage("DayOfWeek_MONDAY");
		case 2:
			return messageSource.getMessage("DayOfWeek_TUESDAY");
		case 3:
			return messageSource.getMessage("DayOfWeek_WEDNESDAY");
		case 4:
			return messageSource.getMessage("DayOfWeek_THURSDAY");
		case 5:
			return messageSource.getMessage("DayOfWeek_FRIDAY");
		case 6:
			return messageSource.getMessage("DayOfWeek_SATURDAY");
		case 7:
			return messageSource.getMessage("DayOfWeek_SUNDAY");
		default:
			return "Unknown";
		}
	}

	public String toString() {
		return getDayOfWeekString();
	}

	public ModeSettings getModeSettings() {
		return modeSettings;
	}

	@Override
	public DisabledRule[] getDisableRules() {
		List<DisabledRule> disabledRules = new ArrayList<DisabledRule>();

		// Rules are rebuilt on each call: four for the continuous-run fields plus eight per switch
		// time, 36 with four switch times. Paths with the .. prefix point at useAutoModeSwitching,
		// a field of the master table rather than of this class.
		disabledRules.add(new DisabledRule("continuousRun", "..useAutoModeSwitching", false));
		disabledRules.add(new DisabledRule("notContinuousRun", "..useAutoModeSwitching", false));
		disabledRules.add(new DisabledRule("continuousRunMode", "..useAutoModeSwitching", false));
		disabledRules.add(new DisabledRule("continuousRunMode", "continuousRun", false));

		for (int i = 0; i < switchTimes.length; i++) {
			disabledRules.add(new DisabledRule("switchTimes[" + i + "].active", "..useAutoModeSwitching", false));
			disabledRules.add(new DisabledRule("switchTimes[" + i + "].time", "..useAutoModeSwitching", false));
			disabledRules.add(new DisabledRule("switchTimes[" + i + "].mode", "..useAutoModeSwitching", false));

			// Switch-time fields depend on the global flag and on notContinuousRun, and time and
			// mode also on the switch's own active flag.
			disabledRules.add(new DisabledRule("switchTimes[" + i + "].active", "notContinuousRun", false));
			disabledRules.add(new DisabledRule("switchTimes[" + i + "].time", "notContinuousRun", false));
			disabledRules.add(new DisabledRule("switchTimes[" + i + "].mode", "notContinuousRun", false));

			disabledRules.add(new DisabledRule("switchTimes[" + i + "].time", "switchTimes[" + i + "].active", false));
			disabledRules.add(new DisabledRule("switchTimes[" + i + "].mode", "switchTimes[" + i + "].active", false));
		}

		return disabledRules.toArray(new DisabledRule[0]);
	}
}
