/*
 * Lets the user edit a supplied Calendar in place through a month view and a time spinner with an
 * analog clock. The form model is backed by a holder with two separate Calendar copies of the
 * starting time, one bound for the date and one for the time. Finishing commits the form;
 * postCommit then copies year, month and day from the date copy and hours through milliseconds
 * from the time copy into the original calendar.
 */
package com.welvotor.ui.dialog;

import com.welvotor.ui.binding.JSpinnerTimeBinding;
import com.welvotor.ui.binding.PhoenixMonthViewBinding;
import com.welvotor.ui.component.PhoenixAnalogClock;
import com.welvotor.ui.component.PhoenixMonthView;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.Border;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;

public class SelectDateTimeDialog extends ApplicationDialog {

	private AbstractForm form;
	private Calendar calendar;

	public SelectDateTimeDialog(Calendar cal) {
		setTitle(getMessage("TIME_AND_DATE"));
		// Kept by reference: the caller's calendar is changed when the dialog finishes, not
		// copied.
		calendar = cal;
	}

	@Override
	protected JComponent createDialogContentPane() {

		form = new UpdateCalendarForm(calendar);
		return new FormBackedDialogPage(form).getControl();
	}

	@Override
	protected boolean onFinish() {
		// Triggers postCommit, which writes the edited values back into the caller's calendar.
		form.commit();
		return true;
	}

	private class UpdateCalendarForm extends AbstractForm {

		private Calendar calendar;

		public UpdateCalendarForm(Calendar cal) {
			this.calendar = cal;

			setFormModel(FormModelHelper.createFormModel(new CalendarHolder(cal.getTime())));
			setId("UpdateCalendarForm");
		}

		@Override
		@SuppressWarnings("rawtypes")
		public void postCommit(FormModel formModel) {
			// Date and time come from different calendars, so fields from each are copied
			// selectively: a date picked as day 5 and a time of 14:30:00 set the calendar to day 5
			// at 14:30:00.000, leaving the time zone unchanged.
			Calendar dateCal = (Calendar) formModel.getValueModel("date").getValue();

			calendar.set(Calendar.MONTH, dateCal.get(Calendar.MONTH));
			calendar.set(Calendar.DAY_OF_MONTH, dateCal.get(Calendar.DAY_OF_MONTH));
			calendar.set(Calendar.YEAR, dateCal.get(Calendar.YEAR));

			Calendar timeCal = (Calendar) formModel.getValueModel("time").getValue();

			calendar.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
			calendar.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
			calendar.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
			calendar.set(Calendar.MILLISECOND, timeCal.get(Calendar.MILLISECOND));

		}

		@SuppressWarnings("rawtypes")
		@Override
		protected JComponent createFormControl() {

			MiGLayoutBuilder builder = new MiGLayoutBuilder("gap 10");
			Border border = FormHelper.createLineBorder();

			Binding binding;

			// Bound to the Date inside the date calendar, so picking a day changes only that copy.
			binding = new PhoenixMonthViewBinding(getFormModel(), "date.time", true);
			PhoenixMonthView monthView = (PhoenixMonthView) binding.getControl();
			monthView.setBorder(border);
			// "sgx 1, sgy 1" puts both panels in the same size groups, so they share width and
			// height.
			builder.add(monthView, "growx, growy, sgx 1, sgy 1");

			final PhoenixAnalogClock clock = new PhoenixAnalogClock((Calendar) getValue("time"), 100);

			// Uses a 12-hour pattern with an AM/PM marker, bound to the Date inside the separate
			// time calendar.
			binding = new JSpinnerTimeBinding(getFormModel(), "time.time", "hh:mm:ss a");

			JSpinner timeSpinner = (JSpinner) binding.getControl();
			// Keeps the clock in step with the spinner; the new value is a Date because the
			// binding targets "time.time".
			getValueModel("time.time").addValueChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					Date date = (Date) evt.getNewValue();
					clock.updateTime(date);
				}
			});

			JPanel clockPanel = getComponentFactory().createPanel(new BorderLayout());
			clockPanel.add(timeSpinner, BorderLayout.EAST);
			clockPanel.add(clock, BorderLayout.NORTH);

			clockPanel.setBorder(border);
			builder.add(clockPanel, "growx, growy, sgx 1, sgy 1");

			return builder.getPanel();
		}

		private class CalendarHolder {
			private Calendar date = Calendar.getInstance();
			private Calendar time;

			/**
			 * Both calendars start from the same instant but are distinct instances, so editing
			 * one never shifts the other.
			 */
			private CalendarHolder(Date dateAndTime) {
				date.setTime(dateAndTime);
				time = Calendar.getInstance();
				time.setTime(dateAndTime);
			}

			public Calendar getDate() {
				return date;
			}

			public void setDate(Calendar date) {
				this.date = date;
			}

			public Calendar getTime() {
				return time;
			}

			public void setTime(Calendar time) {
				this.time = time;
			}
		}
	}
}
