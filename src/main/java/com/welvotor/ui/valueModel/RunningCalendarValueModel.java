/*
 * Holds a Date that a background thread named "System Time" moves forward about once a second, so
 * the value runs like a clock from whatever date was set. setValue writes both the wrapped model
 * and this holder, and the wrapped model's change events copy their new value here. The thread
 * starts in the constructor only when the initial value is not null. It exits once stop is called
 * or the value becomes null.
 */
package com.welvotor.ui.valueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;

public class RunningCalendarValueModel extends ValueHolder implements Runnable, PropertyChangeListener {

	private final static int WAIT_TIME = 1000; // 1 second

	private final ValueModel wrappedModel;

	private boolean running = false;

	/**
	 * milliseconds time of the last base time update
	 */
	private long lastUpdateMillis = 0;

	public RunningCalendarValueModel(Date date) {
		wrappedModel = new ValueHolder(date);
		super.setValue(wrappedModel.getValue());
		start();
		wrappedModel.addValueChangeListener(this);
	}

	public RunningCalendarValueModel(ValueModel wrappedModel) {
		this.wrappedModel = wrappedModel;
		super.setValue(wrappedModel.getValue());
		start();
		wrappedModel.addValueChangeListener(this);
	}

	@Override
	public void setValue(Object newValue) {
		wrappedModel.setValue(newValue);
		super.setValue(newValue);
	}

	public synchronized void start() {
		if (!running && getValue() != null) {
			running = true;
			new Thread(this, "System Time").start();
		}

	}

	public synchronized void stop() {
		running = false;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		super.setValue(evt.getNewValue());
	}

	public void run() {
		while (running) {
			Date oldDate;
			synchronized (this) {
				oldDate = (Date) getValue();
				if (oldDate == null) {
					running = false;
					break;
				}
			}
			Calendar oldCal = Calendar.getInstance();
			oldCal.setTime(oldDate);

			Calendar newCal = Calendar.getInstance();
			long oldMillis = oldCal.getTimeInMillis();
			newCal.setTimeInMillis(oldMillis);

			long currentMillis = new Date().getTime();

			// Adds the real time since the previous pass, e.g. 1003 ms after a 1000 ms sleep. A
			// negative gap, or one over 3000 ms, falls back to one second; this includes the first
			// pass, where lastUpdateMillis is 0.
			int diff = new Long(currentMillis - lastUpdateMillis).intValue();
			if (diff < 0) {
				diff = WAIT_TIME; // Handle the system clock being set backwards
			} else if (diff > 3000) {
				// Handle the first pass and forward jumps of the system clock
				diff = WAIT_TIME;
			}
			newCal.add(Calendar.MILLISECOND, diff);
			lastUpdateMillis = currentMillis;
			try {
				super.setValue(newCal.getTime());
			} catch (Exception ex) {
			}
			try {
				Thread.sleep(WAIT_TIME);
			} catch (InterruptedException ex) {
			}
		}
	}
}
