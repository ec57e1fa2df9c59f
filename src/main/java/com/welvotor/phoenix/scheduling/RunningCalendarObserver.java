/*
 * Callback for each RunningCalendar tick or calendar replacement, receiving the calendar itself.
 */
package com.welvotor.phoenix.scheduling;

import java.util.Calendar;

public interface RunningCalendarObserver {
    public void systemTimeUpdated(Calendar calendar);
}
