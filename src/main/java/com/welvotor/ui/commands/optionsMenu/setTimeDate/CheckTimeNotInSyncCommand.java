/*
 * Compares the time stored in the system data under /db/System/time/timeConfig with the PC clock.
 * If they differ by more than ten minutes, or if no stored zone is known, it opens a dialog where
 * the user reviews new time settings and sends them. createFormModel parses the stored string and
 * seeds running calendar value models. isTimeOutOfSync decides whether to prompt. commitChanges
 * formats the edited values back and writes them. The three running models are kept in fields so
 * the finally block can stop them after showDialog is called or after any step fails. Only the
 * SYSTEM state enables the command.
 */
package com.welvotor.ui.commands.optionsMenu.setTimeDate;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.data.impl.SystemDataManagerImpl;
import com.welvotor.model.TimeZoneLibrary;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.valueModel.RunningCalendarValueModel;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class CheckTimeNotInSyncCommand extends PhoenixCommand {
	private static Log logger = LogFactory.getLog(SystemDataManagerImpl.class);

	/**
	 * PARSE reads four fields: date and time together in {0}, then the zone text, the auto-adjust
	 * flag and the NTP server. FORMAT writes five fields, placing date and time on either side of
	 * the "_TIME" literal.
	 */
	private static final String PARSE = "{0}_TIME_ZONE{1}_AUTO_ADJUST{2}_NTPSERVER{3}";
	private static final String FORMAT = "{0}_TIME{1}_TIME_ZONE{2}_AUTO_ADJUST{3}_NTPSERVER{4}";

	/**
	 * DATE_TIME is DATE followed by the literal _TIME and then TIME. A string written through
	 * FORMAT with DATE and TIME therefore parses back through PARSE and DATE_TIME. "yy" keeps a
	 * two-digit year, and "hh" with "a" is a 12-hour clock.
	 */
	private static final String DATE_TIME = "'DAY'dd'_MONTH'MM'_YEAR'yy'_TIME'hh:mm:ss a";
	private static final String DATE = "'DAY'dd'_MONTH'MM'_YEAR'yy";
	private static final String TIME = "hh:mm:ss a";

	/**
	 * 10 * 60 * 1000 = 600000 ms, which is ten minutes. Because the test is strictly greater, a
	 * difference of exactly 600000 still counts as in sync.
	 */
	private static final int MAX_SYS_TIME_DIFF = 10 * 60 * 1000;

	private RunningCalendarValueModel oldDateValueModel = null;
	private RunningCalendarValueModel newDateValueModel = null;
	private RunningCalendarValueModel newTimeValueModel = null;

	/**
	 * Reads the wall-clock fields of date in the default time zone and sets them into a calendar
	 * for timeZone, so the same displayed clock reading is reinterpreted as a moment in that zone.
	 * HOUR and AM_PM together set the 12-hour clock, and MILLISECOND keeps the value it got from
	 * Calendar.getInstance.
	 */
	private Calendar createCal(Date date, TimeZone timeZone) {
		Calendar tempCal = Calendar.getInstance();
		tempCal.setTime(date);

		Calendar cal = Calendar.getInstance(timeZone);
		cal.set(Calendar.HOUR, tempCal.get(Calendar.HOUR));
		cal.set(Calendar.MINUTE, tempCal.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, tempCal.get(Calendar.SECOND));
		cal.set(Calendar.DATE, tempCal.get(Calendar.DATE));
		cal.set(Calendar.MONTH, tempCal.get(Calendar.MONTH));
		cal.set(Calendar.YEAR, tempCal.get(Calendar.YEAR));
		cal.set(Calendar.AM_PM, tempCal.get(Calendar.AM_PM));

		return cal;
	}

	private boolean isTimeOutOfSync(FormModel formModel) {
		Date date = (Date)formModel.getValueModel("date").getValue();
		TimeZoneLibrary timeZone = (TimeZoneLibrary)formModel.getValueModel("timeZone").getValue();
		// The "date" model was seeded from the PC clock, so it carries the time of day as well as
		// the day, and createCal copies both.
		Calendar pcCal = createCal(date, timeZone.getTimeZone());

		Date oldDate = (Date) formModel.getValueModel("oldDate").getValue();
		TimeZoneLibrary oldTimeZone = (TimeZoneLibrary) formModel.getValueModel("oldTimeZone").getValue();
		// With no stored zone the stored time cannot be placed, so the dialog is always shown.
		if (oldTimeZone == null) {
			return true;
		}
		Calendar sysCal = createCal(oldDate, oldTimeZone.getTimeZone());

		// Example: a stored 10:00:00 and a PC time of 10:11:00 in the same zone give 660000 ms,
		// above 600000, so the dialog opens. A 5-minute gap (300000 ms) does not open it.
		long timeDiff = Math.abs(pcCal.getTimeInMillis() - sysCal.getTimeInMillis());
		logger.info("Check Time In Sync: Diff=" + timeDiff + " ms, PC=" + pcCal.getTime() + ", TS=" + sysCal.getTime());
		return timeDiff > MAX_SYS_TIME_DIFF;
	}

	private ValidatingFormModel createFormModel() {
		// The form model wraps a bare Object, so every property the form binds is added explicitly
		// below.
		ValidatingFormModel formModel = FormModelHelper.createFormModel(new Object(), "AdjustSystemTimeForm");

		try {
			String timeConfig = getDataManager().get("/db/System/time/timeConfig");
			// MessageFormat.parse throws ParseException when the stored string does not match
			// PARSE. That, and any failed cast or date parse, becomes the RuntimeException in the
			// catch.
			Object[] objs = new MessageFormat(PARSE).parse(timeConfig);
			Date oldDate = new SimpleDateFormat(DATE_TIME).parse((String) objs[0]);
			TimeZoneLibrary oldTimeZone = TimeZoneLibrary.getTimeZone((String) objs[1]);
			// Only the exact string "1" gives true, and any other flag text gives false.
			Boolean autoAdjust = "1".equals(objs[2]);
			String ntpServer = (String) objs[3];

			// The new date and time both start from the PC clock and the shown zone starts as the
			// PC's default zone, while oldDate and oldTimeZone hold the stored system values.
			Calendar now = Calendar.getInstance();
			oldDateValueModel = new RunningCalendarValueModel(oldDate);
			newDateValueModel = new RunningCalendarValueModel(now.getTime());
			newTimeValueModel = new RunningCalendarValueModel(now.getTime());
			TimeZoneLibrary timeZone = TimeZoneLibrary.getTimeZone(now.getTimeZone());

			FormHelper.addValueModelToFormModel(formModel, "oldDate", oldDateValueModel);
			FormHelper.addValueModelToFormModel(formModel, "oldTimeZone", oldTimeZone);
			FormHelper.addValueModelToFormModel(formModel, "date", newDateValueModel);
			FormHelper.addValueModelToFormModel(formModel, "time", newTimeValueModel);
			FormHelper.addValueModelToFormModel(formModel, "timeZone", timeZone);
			FormHelper.addValueModelToFormModel(formModel, "autoAdjust", autoAdjust);
			FormHelper.addValueModelToFormModel(formModel, "ntpServer", ntpServer);

			return formModel;
		} catch (Exception e) {
			throw new RuntimeException("Could not parse system time", e);
		}
	}

	private void commitChanges(FormModel formModel) {
		// Date and time are formatted separately so FORMAT can join them around "_TIME", matching
		// the layout DATE_TIME parses.
		String date = new SimpleDateFormat(DATE).format((Date) formModel.getValueModel("date").getValue());
		String time = new SimpleDateFormat(TIME).format((Date) formModel.getValueModel("time").getValue());
		TimeZoneLibrary zone = (TimeZoneLibrary) formModel.getValueModel("timeZone").getValue();
		Boolean autoAdjust = (Boolean) formModel.getValueModel("autoAdjust").getValue();
		String ntpServer = (String) formModel.getValueModel("ntpServer").getValue();

		// The zone is written as its index, and the autoAdjust Boolean becomes "1" or "0", the
		// same flag text the "1" test expects when reading. A null autoAdjust throws
		// NullPointerException on unboxing.
		Object[] args = new Object[] { date, time, zone.getIndex(), autoAdjust ? "1" : "0", ntpServer };
		String timeConfig = MessageFormat.format(FORMAT, args);

		// Set System Value
		try {
			DataEntry entry = new DataEntry("/db/System/time/timeConfig", timeConfig);
			// The entry is flagged with setDirectToBox(true) before set is called. A
			// TSDataAccessException from set is rethrown unchecked.
			entry.setDirectToBox(true);
			getDataManager().set(entry);
		} catch (TSDataAccessException e) {
			throw new RuntimeException("Could not set system time", e);
		}

	}

	@Override
	protected void doExecuteCommand() {
		try {
			// If createFormModel throws, the finally block still runs and stops the models that
			// were assigned.
			final ValidatingFormModel formModel = createFormModel();
			if (isTimeOutOfSync(formModel)) {
				logger.debug("Show time out of sync opening dialog");
				// The dialog reuses the form model already built and checked above instead of
				// creating a new one, so the values compared are the values shown.
				new LoadingDialog("TimeNotInSyncForm.title", 602, 510) {
					@Override
					protected ValidatingFormModel createFormModel() {
						return formModel;
					}

					@Override
					protected org.springframework.richclient.form.Form createForm() {
						return new TimeNotInSyncForm(getFormModel());
					}

					@Override
					protected boolean onFinish() {
						// Changes are written only when the base onFinish reports success.
						// Otherwise false is returned and commitChanges is skipped.
						if (super.onFinish()) {
							CheckTimeNotInSyncCommand.this.commitChanges(getFormModel());
							return true;
						}
						return false;
					}
				}.showDialog();
			}
		} finally {
			// Each running model is stopped if its field is set, whether or not the dialog was
			// shown.
			if (oldDateValueModel != null) {
				oldDateValueModel.stop();
			}
			if (newDateValueModel != null) {
				newDateValueModel.stop();
			}
			if (newTimeValueModel != null) {
				newTimeValueModel.stop();
			}
		}
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
		case INITIAL:
			return false;
		case FILE:
			return false;
		case SYSTEM:
			return true;
		default:
			return false;
		}
	}

}
