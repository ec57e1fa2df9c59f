/*
 * Exposes the clock settings stored under /db/System/time as bean-style properties, where each
 * getter and setter delegates to a ValueHolder bound to one path through the shared Context. The
 * date-and-time holder also receives this object, the property name "dateAndTime" and a pattern of
 * quoted literals around two-digit day, month and year and a 12-hour time with an AM/PM marker. A
 * listener on the timeConfig path reloads the holders when the data manager reports a change
 * there, so reads after such a change return fresh values.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableDate;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

public class SystemTime extends WeakChangeSupport {
	private final ValueHolder<Boolean> autoAdjust;
	private final ValueHolder<Date> dateAndTime;
	private final ValueHolder<String> ntpServer;
	private final ValueHolder<Boolean> obtainTimeFromPSTNCID;
	private final ValueHolder<TimeZoneLibrary> timeZone;
	/**
	 * Reloads autoAdjust, dateAndTime, ntpServer and timeZone; obtainTimeFromPSTNCID keeps
	 * whatever value its holder already has.
	 */
	private final PropertyChangeListener timeConfigListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			SystemTime.this.autoAdjust.reloadValue();
			SystemTime.this.dateAndTime.reloadValue();
			SystemTime.this.ntpServer.reloadValue();
			SystemTime.this.timeZone.reloadValue();
		}
	};

	public SystemTime(Context context) {
		this.autoAdjust = new LoadableBoolean(context, "/db/System/time/autoAdjust");
		this.dateAndTime = new LoadableDate(context, "/db/System/time/dateAndTime", this, "dateAndTime", "'DAY'dd'_MONTH'MM'_YEAR'yy'_TIME'hh:mm:ss a");
		this.ntpServer = new LoadableString(context, "/db/System/time/ntpServer");
		this.obtainTimeFromPSTNCID = new LoadableBoolean(context, "/db/System/time/obtainTimeFromPSTNCID");
		this.timeZone = new LoadableTimeZoneLibrary(context, "/db/System/time/timeZone");

		// Registered last, after every holder the listener reloads has been assigned, so an event
		// cannot meet an unassigned field.
		context.getDataManager().addPropertyChangeListener("/db/System/time/timeConfig", timeConfigListener);
	}

	public Boolean getAutoAdjust() {
		return autoAdjust.getValue();
	}

	public void setAutoAdjust(Boolean autoAdjust) {
		this.autoAdjust.setValue(autoAdjust);
	}

	public Date getDateAndTime() {
		return dateAndTime.getValue();
	}

	public void setDateAndTime(Date dateAndTime) {
		this.dateAndTime.setValue(dateAndTime);
	}

	public String getNtpServer() {
		return ntpServer.getValue();
	}

	public void setNtpServer(String ntpServer) {
		this.ntpServer.setValue(ntpServer);
	}

	public Boolean getObtainTimeFromPSTNCID() {
		return obtainTimeFromPSTNCID.getValue();
	}

	public void setObtainTimeFromPSTNCID(Boolean obtainTimeFromPSTNCID) {
		this.obtainTimeFromPSTNCID.setValue(obtainTimeFromPSTNCID);
	}

	public TimeZoneLibrary getTimeZone() {
		return timeZone.getValue();
	}

	public void setTimeZone(TimeZoneLibrary timeZone) {
		this.timeZone.setValue(timeZone);
	}

}
