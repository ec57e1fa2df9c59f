/*
 * Represents one music-on-hold file entry and exposes only its file date. It listens on the
 * entry's file path and its delete-command path, and reloads the date whenever either changes.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableDate;
import com.welvotor.model.type.ValueHolder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

public class MusicOnHoldFile extends WeakChangeSupport implements PropertyChangeListener {

	private final ValueHolder<Date> fileDate;

	public MusicOnHoldFile(Context context) {
		// The date layout is the literal DAY, the day, _MONTH, the month, _YEAR, a two-digit year,
		// _TIME and a 12-hour time with AM/PM.
		fileDate = new LoadableDate(context,
				"/db/musicOnHold/files/entry/fileDate", this, "fileDate",
				"'DAY'd'_MONTH'M'_YEAR'yy'_TIME'h:mm:ss a");

		String loadPath = context
				.applyContext("/db/musicOnHold/files/entry/musicOnHoldFile");
		context.getDataManager().addPropertyChangeListener(loadPath, this);
		String deletePath = context
				.applyContext("/db/musicOnHold/files/entry/deleteMOHFileCommand");
		context.getDataManager().addPropertyChangeListener(deletePath, this);
	}

	public Date getFileDate() {
		// Any exception while loading is swallowed and reported as null, so an unreadable entry
		// shows no date instead of failing the caller.
		try {
			return fileDate.getValue();
		} catch (Exception ex) {
			return null;
		}
	}

	public void setFileDate(Date fileDate) {
		this.fileDate.setValue(fileDate);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		this.fileDate.reloadValue();
	}

}
