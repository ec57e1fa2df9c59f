/*
 * Renders millisecond counts in table cells as translated text through a reusable
 * MessageSourceResolvable passed to the inherited getTextValue. Its nested resolvable has the same
 * logic as the one in MillisecondsRenderer, but there is no zero key. Null values show the
 * inherited null key, and values other than Long go to the superclass unchanged.
 */
package com.welvotor.ui.component.renderer;

import org.springframework.context.MessageSourceResolvable;

public class MillisecondsTableCellRenderer extends TranslatedTableCellRenderer {
	
	/**
	 * Shared by every cell this renderer paints, so setMilliseconds must run right before each
	 * resolve for the codes and arguments to belong to the same value.
	 */
	private final MillisecondsResolvable resolvable;
	
	public MillisecondsTableCellRenderer(boolean displayHoursAndMinutes){
		this(displayHoursAndMinutes, false);
	}
	
	public MillisecondsTableCellRenderer(boolean displayHoursAndMinutes, boolean displayZeroAsSeconds){
		resolvable = new MillisecondsResolvable(displayHoursAndMinutes, displayZeroAsSeconds);
	}
	
	@Override
	protected String getTextValue(Object value) {
		if (value == null) {
			return getNullKey();
		} else if (value instanceof Long) {
			resolvable.setMilliseconds((Long) value);
			String text = super.getTextValue(resolvable);
			// Strips each " 0 " part together with the word after it, so a zero minute or second
			// count disappears from the text.
			return text.replaceAll("\\ 0\\ \\w*", "");
		} else {
			return super.getTextValue(value);
		}
	}
	
	private static class MillisecondsResolvable implements MessageSourceResolvable {
		
		private final boolean displayHoursAndMinutes;
		private final boolean displayZeroAsSeconds;
		private Double milliseconds = (double) 0;
		
		public MillisecondsResolvable(boolean displayHoursAndMinutes, boolean displayZeroAsSeconds) {
			this.displayHoursAndMinutes = displayHoursAndMinutes;
			this.displayZeroAsSeconds = displayZeroAsSeconds;
		}
		
		public void setMilliseconds(Long milliseconds){
			if (milliseconds == null) {
				this.milliseconds = 0.0;
			} else {
				this.milliseconds = milliseconds.doubleValue();
			}
		}
		
		/**
		 * E.g. 125,000 ms with hours and minutes is 125 s, which gives the Integers 2 and 5 for
		 * NUM_MINUTES_AND_SECONDS; without hours and minutes, 800 ms stays 800.0 under
		 * Milliseconds_x.
		 */
		public Object[] getArguments() {
			Object[] args;
			
			if (displayHoursAndMinutes) {
				Double time = milliseconds / 1000;
				if (time < 60) {
					args = new Object[] { time.intValue() };
				} else if (time < 60 * 60) {
					Double mins = time / 60;
					Double secs = time % 60;
					args = new Object[] { mins.intValue(), secs.intValue() };
				} else {
					Double hours = time / (60 * 60);
					Double mins = (time / 60) % 60;
					Double secs = time % 60;
					args = new Object[] { hours.intValue(), mins.intValue(), secs.intValue() };
				}
			} else {
				// Zero with displayZeroAsSeconds is given in seconds, as 0.0 under Seconds_x,
				// rather than as milliseconds.
				if (milliseconds == 0 && displayZeroAsSeconds) {
					args = new Object[] { milliseconds / 1000 };
				} else if (milliseconds < 1000) {
					args = new Object[] { milliseconds };
				} else {
					args = new Object[] { milliseconds / 1000 };
				}
			}
			
			return args;
		}
		
		public String[] getCodes() {
			String code = "";
			
			if (displayHoursAndMinutes) {
				Double time = milliseconds / 1000;
				if (time < 60) {
					code = "NUM_SECONDS";
				} else if (time < 60 * 60) {
					code = "NUM_MINUTES_AND_SECONDS";
				} else {
					code = "NUM_HOURS_MINUTES_AND_SECONDS";
				}
			} else {
				if (milliseconds == 0 && displayZeroAsSeconds) {
					code = "Seconds_x";
				} else if (milliseconds < 1000) {
					code = "Milliseconds_x";
				} else if (milliseconds == 1000) {
					code = "Second";
				} else {
					code = "Seconds_x";
				}
			}
			return new String[] { code };
		}
		
		public String getDefaultMessage() {
			return String.valueOf(milliseconds);
		}
	}
}
