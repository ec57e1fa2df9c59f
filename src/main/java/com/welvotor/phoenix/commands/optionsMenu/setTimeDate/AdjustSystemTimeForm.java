/*
 * Edits a system time model: date, time, time zone, automatic daylight saving adjustment and an
 * NTP server. The form model is unbuffered, so bound controls write straight into the given
 * SystemTimeModel. A month view, a time spinner and an analog clock are bound to it. A time zone
 * listener shifts the model's running calendar when the zone changes. The constructor flag chooses
 * between a tabbed layout with an NTP tab and the date content alone.
 */
package com.welvotor.phoenix.commands.optionsMenu.setTimeDate;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.JHyperlink;
import com.welvotor.phoenix.common.ui.PhoenixMonthView;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.common.ui.binding.JSpinnerTimeBinding;
import com.welvotor.phoenix.common.ui.binding.PhoenixAnalogClockBinding;
import com.welvotor.phoenix.common.ui.binding.PhoenixMonthViewBinding;
import com.welvotor.phoenix.scheduling.RunningCalendar;
import com.welvotor.model.TimeZoneLibrary;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AdjustSystemTimeForm extends AbstractForm
{

	/**
	 * The spinner hook and the time zone listener use this field to reach the edited model's
	 * running calendar.
	 */
	private SystemTimeModel systemTime;
	private boolean onlyDateTab = false;
	
	public AdjustSystemTimeForm(SystemTimeModel formObject)
	{
		this(formObject, false);
	}
	
	public AdjustSystemTimeForm(SystemTimeModel formObject, boolean onlyDateTab)
	{
		 // The false argument turns off buffering, so edits land in formObject at once instead of
		 // waiting for a commit.
		 super(FormModelHelper.createFormModel(formObject, false, "AdjustSystemTimeForm"));
		 systemTime = formObject;
		 this.onlyDateTab = onlyDateTab;
	}
	
	@Override
	protected JComponent createFormControl()
	{
		// When onlyDateTab is false, the result is a tabbed pane holding the date tab and the NTP
		// tab; otherwise the date panel is returned without tabs.
		if (!onlyDateTab)
		{
			ComponentFactory cf = getComponentFactory();
			JTabbedPane jtp = cf.createTabbedPane();
			cf.addConfiguredTab(jtp, "AdjustSystemTimeForm.date.tab", createDateTab());
			cf.addConfiguredTab(jtp, "AdjustSystemTimeForm.ntp.tab", createNTPTab());
			return jtp;
		}
		else
		{
			return createDateTab();
		}
	}
	
	private JComponent createDateTab()
	{
		MiGLayoutBuilder mb = new MiGLayoutBuilder();
		mb.add(createDatePanel());
		mb.row();
		mb.add(createTimeZonePanel());
		return mb.getPanel();
	}
	
	private JComponent createDatePanel()
	{
		MiGLayoutBuilder mb = new MiGLayoutBuilder();
		// One border instance is shared by the month view and the clock panel, so both get the
		// same padding and empty titled frame.
		Border border = new CompoundBorder(new EmptyBorder(5, 5, 5, 5), FormHelper.createTitledBorder(""));
		
		// Monthview
		Binding binder = new PhoenixMonthViewBinding(getFormModel(), "systemDate", true);
		PhoenixMonthView monthView = (PhoenixMonthView) binder.getControl();
		monthView.setBorder(border);
		mb.add(monthView, "growy");
		
		// Analog and digital clock
		JPanel clockPanel = new JPanel(new BorderLayout());
		clockPanel.setOpaque(false);

		// digital clock
		binder = new JSpinnerTimeBinding(getFormModel(), "systemTime", "hh:mm:ss a")
		{
			@Override
			protected void manualValueChanged()
			{
				// Since user changed time manually we need to stop to ticking clock, and only set the new value
				AdjustSystemTimeForm.this.systemTime.getRunningCalendar().stop();
			}
		};
		clockPanel.add(binder.getControl(), BorderLayout.EAST);
		
		// analog clock
		binder = new PhoenixAnalogClockBinding(getFormModel(), "systemTime", 100);
		clockPanel.add(binder.getControl(), BorderLayout.NORTH);
	
		clockPanel.setBorder(border);
		mb.add(clockPanel);
		
		return mb.getPanel();
	}
	
	private JComponent createTimeZonePanel()
	{
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);

		Binding binding = bindingFactory.createBoundComboBox("timeZone", TimeZoneLibrary.getTimeZones());
		JComboBox timeZoneCombo = (JComboBox) binding.getControl();
		
		timeZoneCombo.setRenderer(new PropertiesListRenderer());

		builder.add(binding);
		builder.row();

		// Add check box for enable/disable auto daylight saving time adjustment
		builder.add("autoAdjust");

		// When the zone changes, the running calendar is shifted by the difference between the two
		// zones' offsets at the current instant. For example, an old offset of 3600000 ms and a
		// new one of 10800000 ms adds 7200000 ms, so 10:00 becomes 12:00, and the date may roll
		// over. A null old or new value, as when the zone is first set, leaves the calendar
		// untouched.
		getValueModel("timeZone").addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				TimeZoneLibrary newTZL = (TimeZoneLibrary) evt.getNewValue();
				TimeZoneLibrary oldTZL = (TimeZoneLibrary) evt.getOldValue();
				if ((newTZL == null) || (oldTZL == null))
				{
					return;
				}
				long nowMillis = new Date().getTime();
				int newOffset = newTZL.getTimeZone().getOffset(nowMillis);
				int oldOffset = oldTZL.getTimeZone().getOffset(nowMillis);
				RunningCalendar rc = systemTime.getRunningCalendar();
				Calendar c = rc.getCalendar();
				c.add(Calendar.MILLISECOND, newOffset - oldOffset);

				// Change time zone means both the clock and date might change, so update them, but only the running calendar fires events.
				rc.fireUpdateEvents();
			}
		});

		return builder.getForm();
	}
	
	private JComponent createNTPTab()
	{
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		// Two message lines come first, then a link whose shown text and target are the same
		// message value, then the ntpServer field spanning the row.
		JLabel label = new JLabel(getMessage("AdjustSystemTimeForm.ntpMessage1"));
		formBuilder.add(label, "spanx");
		formBuilder.row();
		formBuilder.add(new JLabel(getMessage("AdjustSystemTimeForm.ntpMessage2")));
		String ntpUrl = getMessage("AdjustSystemTimeForm.ntpURL");
		formBuilder.add(new JHyperlink(ntpUrl, ntpUrl));
		formBuilder.row();
		formBuilder.add("ntpServer", "split 2", "spanx");
		return formBuilder.getForm();
	}
}
