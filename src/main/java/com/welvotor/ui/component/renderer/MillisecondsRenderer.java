/*
 * Renders millisecond counts as translated text by loading the value into one reusable
 * MessageSourceResolvable and passing that to the inherited getTextValue, which resolves the
 * message code and arguments the resolvable picks. Because the resolvable is shared,
 * setMilliseconds must come right before each resolve. A Long zero can instead show the message
 * for an optional zeroKey.
 */
package com.welvotor.ui.component.renderer;

import org.springframework.context.MessageSourceResolvable;

public class MillisecondsRenderer extends TranslatedListRenderer {

	private final MillisecondsResolvable resolvable;
	/**
	 * When non-null, a value equal to Long 0 is shown as the translation of this key instead of as
	 * a duration.
	 */
	private final String zeroKey;

	public MillisecondsRenderer(boolean displayHoursAndMinutes) {
		this(displayHoursAndMinutes, false, null);
	}
	
	public MillisecondsRenderer(boolean displayHoursAndMinutes, String zeroKey){
		this(displayHoursAndMinutes, false, zeroKey);
	}

	public MillisecondsRenderer(boolean displayHoursAndMinutes, boolean displayZeroAsSeconds) {
		this(displayHoursAndMinutes, displayZeroAsSeconds, null);
	}
	
	public MillisecondsRenderer(boolean displayHoursAndMinutes, boolean displayZeroAsSeconds, String zeroKey) {
		this.resolvable = new MillisecondsResolvable(displayHoursAndMinutes, displayZeroAsSeconds);
		this.zeroKey = zeroKey;
	}

	@Override
	protected String getTextValue(Object value) {
		if (value == null) {
			return getNullKey();
		} else if (value instanceof Long) {
			if(zeroKey!=null && value.equals(new Long(0))){
				return super.getTextValue(zeroKey);
			}
			resolvable.setMilliseconds((Long) value);
			String text = super.getTextValue(resolvable);
			// Drops every zero part, meaning a space, 0, a space and the word after it, so text
			// like "2 h 0 min 5 s" becomes "2 h 5 s".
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

		public void setMilliseconds(Long milliseconds) {
			if (milliseconds == null) {
				this.milliseconds = 0.0;
			} else {
				this.milliseconds = milliseconds.doubleValue();
			}
		}

		/**
		 * With hours and minutes the arguments are whole Integers, e.g. 3,725,000 ms is 3725 s,
		 * which gives 1 hour, 2 minutes and 5 seconds. Otherwise they are Doubles: the raw
		 * milliseconds below 1000, or else seconds, so 2500 gives 2.5.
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

		/**
		 * Uses the same thresholds as getArguments, so the code and the arguments match; exactly
		 * 1000 ms uses the singular Second code.
		 */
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
			// Fallback text used when none of the codes resolves, e.g. 1500.0 for 1500 ms.
			return String.valueOf(milliseconds);
		}
	}
}
