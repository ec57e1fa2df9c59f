/*
 * Dialog for picking a date on a month view and a time on a spinner beside an analog clock; it
 * writes both back into the Calendar given to the constructor. The form edits a holder with
 * separate date and time Calendars, both started from the caller's time. On finish the form
 * commits, and postCommit copies year, month and day from one and hour through millisecond from
 * the other. The caller's Calendar is changed in place, and only when the dialog finishes.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.ui.binding.JSpinnerTimeBinding;
import com.welvotor.phoenix.common.ui.binding.PhoenixMonthViewBinding;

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
	
	public SelectDateTimeDialog(Calendar calendar) {
		super();
		
		// The title comes from a message key.
		setTitle(getMessage("TIME_AND_DATE"));
		this.calendar = calendar;
	}
	
	@Override
	protected JComponent createDialogContentPane() {
		// The form is created when the content pane is built, and onFinish depends on this having
		// run first.
		form = new UpdateCalendarForm(calendar);
		return new FormBackedDialogPage(form).getControl();
	}

	@Override
	protected boolean onFinish() {
		// Commit leads to postCommit, which updates the caller's calendar; returning true lets the
		// dialog close.
		form.commit();
		return true;
	}

	private class UpdateCalendarForm extends AbstractForm {
		
		private Calendar calendar;
		
		public UpdateCalendarForm(Calendar calendar) {
			this.calendar = calendar;
			// The holder keeps date and time in separate Calendar objects, so editing one property
			// does not move the other.
			setFormModel(FormModelHelper.createFormModel(new CalendarHolder(calendar.getTime())));
			setId("UpdateCalendarForm");
		}
		
		@Override
		public void postCommit(FormModel formModel) {
			// Month, day and year come from the date property, then the time fields come from the
			// time property. Example: a date on the 5th and a time of 14:30:00.000 give the
			// caller's calendar the 5th at 14:30:00.000.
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

		@Override
		protected JComponent createFormControl() {
			
			MiGLayoutBuilder builder = new MiGLayoutBuilder("gap 10");
			Border border = FormHelper.createLineBorder();
			Binding binding;

			// Bound to date.time, the Date inside the holder's date Calendar.
			binding = new PhoenixMonthViewBinding(getFormModel(), "date.time", true);
			PhoenixMonthView monthView = (PhoenixMonthView) binding.getControl();
			monthView.setBorder(border);
			// The sgx/sgy size groups give both panels the same size.
			builder.add(monthView, "growx, growy, sgx 1, sgy 1");
				
			// The clock starts at the time Calendar's current value.
			final PhoenixAnalogClock clock = new PhoenixAnalogClock((Calendar) getValue("time"), 100);
			binding = new JSpinnerTimeBinding(getFormModel(), "time.time", "hh:mm:ss a");
			final JSpinner timeSpinner = (JSpinner)binding.getControl();
			// Keeps the clock in step with the spinner by passing each new time.time Date to the
			// clock.
			getValueModel("time.time").addValueChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					Date date = (Date)evt.getNewValue();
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
			
			/**
			 * Both Calendars start at the same instant in the constructor and diverge only as the
			 * form edits them.
			 */
			private Calendar date = Calendar.getInstance();
			private Calendar time;
			
			private CalendarHolder (Date dateAndTime) {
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
