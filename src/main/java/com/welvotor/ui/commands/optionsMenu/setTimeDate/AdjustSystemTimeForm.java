/*
 * Presents a two-tab form for setting the clock. The first tab holds a month view, a time spinner
 * and an analog clock, all bound to the "date" and "time" properties, plus a time zone combo and
 * the autoAdjust field. The second tab holds NTP text and the ntpServer field. Editing the date or
 * time by hand stops the RunningCalendarValueModel found inside the matching value models.
 * Changing the zone shifts "time" by the difference in zone offsets and moves "date" by any day
 * change this causes.
 */
package com.welvotor.ui.commands.optionsMenu.setTimeDate;

import com.welvotor.model.TimeZoneLibrary;
import com.welvotor.ui.binding.JSpinnerTimeBinding;
import com.welvotor.phoenix.common.ui.binding.PhoenixAnalogClockBinding;
import com.welvotor.ui.binding.PhoenixMonthViewBinding;
import com.welvotor.ui.component.JHyperlink;
import com.welvotor.ui.component.PhoenixMonthView;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.valueModel.RunningCalendarValueModel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class AdjustSystemTimeForm extends PhoenixForm {

	public AdjustSystemTimeForm(FormModel formModel) {
		super(formModel);
		
		// The constraint is registered in the constructor, so the form stays invalid while no time
		// zone is selected.
		addValidation(new NotEmptyConstraint("timeZone"));
}

	@Override
	protected JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory(); 
		JTabbedPane tabs = componentFactory.createTabbedPane();
		componentFactory.addConfiguredTab(tabs, "AdjustSystemTimeForm.date.tab", createDateTab());
		componentFactory.addConfiguredTab(tabs, "AdjustSystemTimeForm.ntp.tab", createNTPTab());
		
		return tabs;
	}
	
	protected JComponent createDateTab() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fillx, ins 0");
		builder.add(createDatePanel(), "growx");
		builder.row();
		builder.add(createTimeZonePanel());
		return builder.getPanel();
	}

	private JComponent createDatePanel() {
		ComponentFactory componentFactory = getComponentFactory();
		// "[]10[]" places the month view and the clock panel in two columns 10 pixels apart, and
		// "ins 10" insets the panel by 10.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fillx, ins 10", "[]10[]");
		
		// The same empty-titled border instance is set on both the month view and the clock panel.
		Border border = FormHelper.createTitledBorder("");
		
		// manualValueChanged is overridden so that a date the user picks stops the running
		// calendar behind "date". getWrappedValueModel searches the form's value model for one,
		// and the null check covers a model with none inside.
		Binding binding = new PhoenixMonthViewBinding(getFormModel(), "date", true) {
			@Override
			protected void manualValueChanged(){
				ValueModel dateVM = getFormModel().getValueModel("date");
				dateVM = FormHelper.getWrappedValueModel(dateVM, RunningCalendarValueModel.class);
				if(dateVM != null){
					((RunningCalendarValueModel)dateVM).stop();
				}
			}
		};
		
		
		// The cast relies on PhoenixMonthViewBinding returning a PhoenixMonthView as its control.
		PhoenixMonthView monthView = (PhoenixMonthView) binding.getControl();
		monthView.setBorder(border);
		
		builder.add(monthView, "grow");
		
		JPanel clockPanel = componentFactory.createPanel(new BorderLayout());
		// The spinner shows "time" as a 12-hour clock with seconds and an AM/PM marker. A manual
		// edit here stops the running calendars behind both "date" and "time", while a month-view
		// edit stops only the "date" one.
		binding = new JSpinnerTimeBinding(getFormModel(), "time", "hh:mm:ss a") {
			@Override
			protected void manualValueChanged(){
				ValueModel dateVM = getFormModel().getValueModel("date");
				dateVM = FormHelper.getWrappedValueModel(dateVM, RunningCalendarValueModel.class);
				if(dateVM != null){
					((RunningCalendarValueModel)dateVM).stop();
				}
				
				ValueModel timeVM = getFormModel().getValueModel("time");
				timeVM = FormHelper.getWrappedValueModel(timeVM, RunningCalendarValueModel.class);
				if(timeVM != null){
					((RunningCalendarValueModel)timeVM).stop();
				}
			}
		};
		// The spinner goes on the east side and the analog clock on the north side. Both are bound
		// to the same "time" property, so they show one value.
		clockPanel.add(binding.getControl(), BorderLayout.EAST);
		binding = new PhoenixAnalogClockBinding(getFormModel(), "time", 100);
		clockPanel.add(binding.getControl(), BorderLayout.NORTH);
		clockPanel.setBorder(border);
		builder.add(clockPanel, "grow");
		
		return builder.getPanel();
	}

	private JComponent createTimeZonePanel() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10");

		Map<String, Object> context = new HashMap<String, Object>();
		// Every zone from TimeZoneLibrary.getTimeZones() becomes a selectable item, drawn by
		// TranslatedListRenderer.
		context.put("selectableItems", TimeZoneLibrary.getTimeZones());
		context.put("renderer", new TranslatedListRenderer());
		Binding binding = bindingFactory.createBinding(JComboBox.class, "timeZone", context);
		builder.add(binding);
		
		builder.row();
		builder.add("autoAdjust");

		// The listener is attached to the form's timeZone value model, so it runs on each change
		// of the selected zone after this panel is built.
		getValueModel("timeZone").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt){
				TimeZoneLibrary newTZL = (TimeZoneLibrary)evt.getNewValue();
				TimeZoneLibrary oldTZL = (TimeZoneLibrary)evt.getOldValue();
				// A change from or to null has no pair of zones to compare, so the time is left as
				// it is.
				if(newTZL == null || oldTZL == null){
					return;
				}
				
				// Both offsets are taken at the current instant, so the daylight saving rules in
				// force now decide the difference. For example, moving from UTC+1 to UTC-5 gives
				// -6 hours, which is -21600000 ms.
				long nowMillis = new Date().getTime();
				int newOffset = newTZL.getTimeZone().getOffset(nowMillis);
				int oldOffset = oldTZL.getTimeZone().getOffset(nowMillis);

				ValueModel timeVM = getFormModel().getValueModel("time");

				Date time = (Date)timeVM.getValue();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(time);
				int oldDay = calendar.get(Calendar.DATE);
				int oldMonthLength = calendar.getActualMaximum(Calendar.DATE);

				// Adding the offset difference moves the wall-clock time. With the -6 hour shift,
				// 03:00 becomes 21:00 of the day before.
				calendar.add(Calendar.MILLISECOND, newOffset - oldOffset);
				int newDay = calendar.get(Calendar.DATE);

				timeVM.setValue(calendar.getTime());
				
				// Example: on the 1st, going back 6 hours lands on the 31st of the previous month,
				// so dayDiff is 30. Since 30 > 2, the length of the month now in the calendar (31)
				// is subtracted, giving -1. Going forward from the 31st to the 1st gives -30, and
				// adding the old month's length of 31 gives +1.
				int dayDiff = newDay - oldDay;
				// the shift is at most a couple of days, so a larger difference means a month boundary was crossed
				if(dayDiff < -2){
					dayDiff += oldMonthLength;
				} else if(dayDiff > 2){
					dayDiff -= calendar.getActualMaximum(Calendar.DATE);
				}
				// Only an actual day change touches "date", shifting it by dayDiff whole days
				// while its own time of day stays as it was.
				if(dayDiff != 0){
					ValueModel dateVM = getFormModel().getValueModel("date");
					Date date = (Date)dateVM.getValue();
					calendar = Calendar.getInstance();
					calendar.setTime(date);
					calendar.add(Calendar.DATE, dayDiff);
					dateVM.setValue(calendar.getTime());
				}
			}
		});

		return builder.getForm();
	}

	private JComponent createNTPTab() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10");

		// The first message label spans the full row. The second sits beside a hyperlink whose
		// text and target both come from the AdjustSystemTimeForm.ntpURL message.
		builder.add(componentFactory.createLabel("AdjustSystemTimeForm.ntpMessage1"), "spanx");
		builder.row();
		builder.add(componentFactory.createLabel("AdjustSystemTimeForm.ntpMessage2"));
		String ntpUrl = getMessage("AdjustSystemTimeForm.ntpURL");
		builder.add(new JHyperlink(ntpUrl, ntpUrl));
		builder.row();
		builder.add("ntpServer", "split 2", "spanx");

		return builder.getForm();
	}

}
