/*
 * Keeps a Calendar ticking forward in memory from a loaded time and notifies observers on each
 * tick. start launches one background thread named System Time that, about once a second, adds the
 * elapsed wall-clock milliseconds to the calendar and notifies every observer; stop clears the
 * flag so the loop ends at its next check. Observers are called on that thread, and from
 * setCalendar on the caller's thread.
 */
package com.welvotor.phoenix.scheduling;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RunningCalendar {
    public static final DateFormat DISPLAY_FORMAT = new SimpleDateFormat("MMM d, yyyy / h:mm:ss a");
    private static final int WAIT_TIME = 1000;

    private boolean running = false;
    private Calendar calendar;
    private List<RunningCalendarObserver> observers = new ArrayList<RunningCalendarObserver>();
    /**
     * Wall-clock time of the last tick, set at construction so the first tick measures from then.
     */
    private long lastUpdateMillis = 0;


    public RunningCalendar(Calendar calendar) {
        this.calendar = calendar;
        this.lastUpdateMillis = new Date().getTime();
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;

        this.fireUpdateEvents();
    }

    public void updateFieldsFromDate(Calendar cal, int... fields) {
        for (int field : fields) {
            calendar.set(field, cal.get(field));
        }

        // Makes the Calendar recompute its time from the fields just set; observers are not
        // notified.
        calendar.getTimeInMillis();
    }

    public synchronized void start() {
        if(running) {
            return;
        }
        running = true;

        new Thread(new Runnable() {
                public void run() {
                    while(running) {
                        long currentMillis = new Date().getTime();
                        int diff = new Long(currentMillis - lastUpdateMillis).intValue();
                        lastUpdateMillis = currentMillis;
                        // Gaps below zero (clock set back) or above 3000 ms are replaced with 1000
                        // ms: a 1003 ms gap adds 1003 ms, but a 7000 ms gap adds only 1000.
                        if(diff < 0) diff = WAIT_TIME;
                        else if(diff > WAIT_TIME * 3) diff = WAIT_TIME;

                        calendar.add(Calendar.MILLISECOND, diff);
                        fireUpdateEvents();

                        try {
                            Thread.sleep(WAIT_TIME);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }, "System Time").start();
    }

    public void fireUpdateEvents() {
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).systemTimeUpdated(calendar);
        }
    }

    public synchronized void stop() {
        running = false;
    }

    public void addSystemTimeObserver(RunningCalendarObserver o) {
        observers.add(o);
    }

    public void removeSystemTimeObserver(RunningCalendarObserver o) {
        observers.remove(o);
    }

    public String toString() {
        if(calendar == null)
            return "";

        return DISPLAY_FORMAT.format(calendar.getTime());
    }

    public RunningCalendar clone() throws CloneNotSupportedException {
        // The copy gets its own Calendar and, if this one is ticking, its own thread; observers
        // are not copied.
        RunningCalendar runningCalendar = new RunningCalendar((Calendar) getCalendar().clone());
        if(running)
            runningCalendar.start();
        return runningCalendar;
    }
}
