/*
 * Loads and saves a SystemTimeModel through one composite data entry at a fixed path. A format
 * pattern splits that entry's value into four fields: running calendar, time zone, auto-adjust
 * flag and NTP server. Saving writes the model and then stops its running calendar.
 */
package com.welvotor.phoenix.commands.optionsMenu.setTimeDate;

import com.welvotor.phoenix.data.AbstractBunch;
import com.welvotor.phoenix.data.AbstractEntry;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CompositeDataAccessType;
import com.welvotor.phoenix.data.accesstypes.TimeZoneDataAccessType;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.CompositeDataAccessProperties;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.FormatDataSplitter;
import com.welvotor.phoenix.scheduling.RunningCalendarDataAccessType;

public class SystemTimeModelLoader extends AbstractModelLoader<SystemTimeModel> {

    /**
     * Arguments 0 to 3 of the pattern match, in order, the four access types listed after it, each
     * named after the model property it fills.
     */
    private DataAccessProperties[] accessProperties = new DataAccessProperties[]{
            new CompositeDataAccessProperties("/db/System/time/timeConfig",
            	new FormatDataSplitter("{0}_TIME_ZONE{1}_AUTO_ADJUST{2}_NTPSERVER{3}"),
                new CompositeDataAccessType("runningCalendar", RunningCalendarDataAccessType.instance()),
                new CompositeDataAccessType("timeZone", new TimeZoneDataAccessType()),
                new CompositeDataAccessType("autoAdjust", DataAccessType.BOOLEAN),
                new CompositeDataAccessType("ntpServer", DataAccessType.STRING))
            {
                @Override
                public AbstractEntry createEntry(AbstractBunch<?> bunch, boolean isLoad, Object... formatArgs)
                {
                    // Every entry created here, whether for load or save, gets
                    // setDirectToBox(true). The cast assumes the superclass builds a DataEntry.
                    AbstractEntry entry = super.createEntry(bunch, isLoad, formatArgs);
                    ((DataEntry) entry).setDirectToBox(true);
                    return entry;
                }
            },
    };

    @Override
    protected void fetchModel(SystemTimeModel systemTime) throws TSDataAccessException {
		loadModelObject(accessProperties, systemTime);
	}

	@Override
	protected void saveModel(SystemTimeModel systemTime) throws TSDataAccessException {
		saveModelObject(accessProperties, systemTime);
		// The calendar is stopped only after saveModelObject returns; if the save throws, the
		// calendar keeps running.
		systemTime.getRunningCalendar().stop();
	}
}
