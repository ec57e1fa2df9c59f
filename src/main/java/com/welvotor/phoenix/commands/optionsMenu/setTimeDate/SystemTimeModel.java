/*
 * Holds the time settings edited in the set-time dialog and exposes the clock through systemTime
 * and systemDate properties, which both read the same RunningCalendar. The model registers itself
 * as that calendar's observer, and each update is republished as property-change events for both
 * properties. Writing either property changes only its own calendar fields, time of day or date.
 * With no calendar set, writes are ignored, while reads need one.
 */
package com.welvotor.phoenix.commands.optionsMenu.setTimeDate;

import com.welvotor.phoenix.scheduling.RunningCalendar;
import com.welvotor.phoenix.scheduling.RunningCalendarObserver;
import com.welvotor.model.TimeZoneLibrary;

import java.util.Calendar;
import java.util.Date;

import org.springframework.binding.value.support.AbstractPropertyChangePublisher;

public class SystemTimeModel extends AbstractPropertyChangePublisher implements RunningCalendarObserver {

	private RunningCalendar runningTime;

	private TimeZoneLibrary timeZone;

	private boolean autoAdjust;

	private String ntpServer;

	public RunningCalendar getRunningCalendar() {
		return runningTime;
	}

	/**
	 * Stops and detaches any previous calendar before starting and observing the new one, so only
	 * one calendar notifies this model. The argument must not be null.
	 */
	public void setRunningCalendar(RunningCalendar runningCalendar) {
		if (runningTime != null) {
			runningTime.stop();
			runningTime.removeSystemTimeObserver(this);
		}
		runningCalendar.start();
		this.runningTime = runningCalendar;
		runningTime.addSystemTimeObserver(this);
	}

	public TimeZoneLibrary getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZoneLibrary timeZone) {
		this.timeZone = timeZone;
	}

	public boolean isAutoAdjust() {
		return autoAdjust;
	}

	public void setAutoAdjust(boolean autoAdjust) {
		this.autoAdjust = autoAdjust;
	}

	public String getNtpServer() {
		return ntpServer;
	}

	public void setNtpServer(String ntpServer) {
		this.ntpServer = ntpServer;
	}

	// Form methods
	public Date getSystemTime() {
		// Returns the same full Date as getSystemDate; runningTime must be set.
		return runningTime.getCalendar().getTime();
	}

	public void setSystemTime(Date systemTime) {
		if (runningTime != null) {
			// Only hour, minute and second are copied into the running calendar, so entering
			// 14:05:30 changes those three fields and keeps the current date.
			Calendar cal = Calendar.getInstance();
			cal.setTime(systemTime);
			runningTime.updateFieldsFromDate(cal, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND);
		}
	}

	public Date getSystemDate() {
		return runningTime.getCalendar().getTime();
	}

	public void setSystemDate(Date systemDate) {
		if (runningTime != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(systemDate);
			// Copies only day, month and year, so the running time of day is left as it is.
			runningTime.updateFieldsFromDate(cal, Calendar.DATE, Calendar.MONTH, Calendar.YEAR);
		}
	}

	@Override
	protected SystemTimeModel clone() throws CloneNotSupportedException {
		// Builds a new model instead of calling super.clone. The copy gets its own cloned
		// calendar, which setRunningCalendar starts and attaches to the copy, while the time zone
		// object is shared. getRunningCalendar must not be null here.
		SystemTimeModel newModel = new SystemTimeModel();
		newModel.setAutoAdjust(isAutoAdjust());
		newModel.setNtpServer(getNtpServer());
		newModel.setRunningCalendar(getRunningCalendar().clone());
		newModel.setTimeZone(getTimeZone());
		return newModel;
	}

	@Override
	public void systemTimeUpdated(Calendar cal) {
		// Both events carry the same Date, because both getters read the one calendar.
		firePropertyChange("systemTime", null, cal.getTime());
		firePropertyChange("systemDate", null, cal.getTime());
	}
}
