/*
 * Shows memory usage for every active box of a configuration. The constructor adds up each box's
 * voicemail message time, auto attendant greeting time and music time. It registers those totals,
 * plus free unit time, as extra form values under "activeBoxes[i]." paths. createFormControl then
 * lays out a table bound to those paths, above the voicemail and attendant usage subforms. The
 * totals must be in the form model before any binding asks for them, so they are computed in the
 * constructor.
 */
package com.welvotor.ui.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.model.AutoAttendantStats;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.MusicStats;
import com.welvotor.model.VoicemailStats;
import com.welvotor.ui.commands.toolsMenu.memoryUsage.AttendantUsageForm;
import com.welvotor.ui.commands.toolsMenu.memoryUsage.VoicemailUsageForm;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class MemoryInfoForm extends PhoenixForm
{

	public MemoryInfoForm(HierarchicalFormModel parentFormModel)
	{
		// The child page model shares the parent's form object, which is cast to ConfigurationDb
		// just below, so the parent must hold one.
		super(FormModelHelper.createChildPageFormModel(parentFormModel, "MemoryInfoForm"));

		ConfigurationDb db = (ConfigurationDb) getFormObject();
		List<Box> activeBoxes = db.getActiveBoxes();
		for (int i = 0; i < activeBoxes.size(); i++) {
			// This indexed path must match the one getMemoryInfoComponent builds, or its bindings
			// will not find these values.
			String prefix = "activeBoxes[" + i + "].";
			Box box = activeBoxes.get(i);

			// Getting values
			Long totalVoicemailUsage = new Long(0);
			for (VoicemailStats vs : box.getMemoryStats().getVoicemailStats()) {
				totalVoicemailUsage += vs.getMessageTimeTotal();
			}

			Long totalAutoAttendantUsage = new Long(0);
			for (AutoAttendantStats aaS : box.getMemoryStats().getAutoAttendantStats()) {
				totalAutoAttendantUsage += aaS.getGreetingTime();
			}

			Long totalMusicUsage = new Long(0);
			for (MusicStats ms : box.getMemoryStats().getMusicStats()) {
				totalMusicUsage += ms.getMusicTime().intValue();
			}

			// These two values are unboxed in the subtraction below, so a null in either throws
			// NullPointerException.
			Long unitTimeTotal = box.getMemoryStats().getUnitTimeTotal();
			Long unitTimeUsed = box.getMemoryStats().getUnitTimeUsed();

			// Adding values to form
			FormHelper.addValueModelToFormModel(getFormModel(), prefix + "totalVoicemailUsage", totalVoicemailUsage);
			FormHelper.addValueModelToFormModel(getFormModel(), prefix + "totalAutoAttendantUsage", totalAutoAttendantUsage);
			FormHelper.addValueModelToFormModel(getFormModel(), prefix + "totalMusicUsage", totalMusicUsage);
			// Free time is total minus used; for example 600000 total and 150000 used gives
			// 450000, which TimeLabel shows as 7 minutes and 30 seconds.
			FormHelper.addValueModelToFormModel(getFormModel(), prefix + "unitTimeFree", (unitTimeTotal - unitTimeUsed));
		}
	}

	protected JComponent createFormControl()
	{
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10, fill");
		builder.add(getMemoryInfoComponent(), "growx");
		builder.row();
		builder.add(new VoicemailUsageForm(this.getFormModel()).getControl(), "grow");
		builder.row();
		builder.add(new AttendantUsageForm(this.getFormModel()).getControl(), "grow");

		return builder.getForm();
	}

	private JComponent getMemoryInfoComponent()
	{
		Binding binding;
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, fillx");

		String prefix = "memoryStats.";
		// The six header labels form the first row, and their order must match the six bindings
		// added for each box below.
		builder.add(builder.createLabelFor(prefix + "boxId"), "center");
		builder.add(builder.createLabelFor(prefix + "unitTimeTotal"), "center");
		builder.add(builder.createLabelFor(prefix + "totalVoicemailUsage"), "center");
		builder.add(builder.createLabelFor(prefix + "totalAutoAttendantUsage"), "center");
		builder.add(builder.createLabelFor(prefix + "totalMusicUsage"), "center");
		builder.add(builder.createLabelFor(prefix + "unitTimeFree"), "center");

		// The row count comes from the same activeBoxes list the constructor walked, so every row
		// has its registered totals.
		Integer numberOfBoxes = ((List<Box>) getValue("activeBoxes")).size();

		for (int i = 0; i < numberOfBoxes; i++) {
			prefix = "activeBoxes[" + i + "].";
			builder.row();

			binding = bindingFactory.bindControl(new UnitLabel(), prefix + "boxId");
			binding.getControl().setEnabled(true);
			builder.addSingle(binding, "center");

			binding = bindingFactory.bindControl(new TimeLabel(), prefix + "memoryStats.unitTimeTotal");
			builder.addSingle(binding, "center");

			binding = bindingFactory.bindControl(new TimeLabel(), prefix + "totalVoicemailUsage");
			binding.getControl().setEnabled(true);
			builder.addSingle(binding, "center");

			binding = bindingFactory.bindControl(new TimeLabel(), prefix + "totalAutoAttendantUsage");
			binding.getControl().setEnabled(true);
			builder.addSingle(binding, "center");

			binding = bindingFactory.bindControl(new TimeLabel(), prefix + "totalMusicUsage");
			binding.getControl().setEnabled(true);
			builder.addSingle(binding, "center");

			binding = bindingFactory.bindControl(new TimeLabel(), prefix + "unitTimeFree");
			binding.getControl().setEnabled(true);
			builder.addSingle(binding, "center");
		}
		builder.addTitleBorder("MemoryInfoForm.memoryStats.title");
		return builder.getForm();
	}

	/**
	 * Shows a box id through the message source rather than as the raw value.
	 */
	private class UnitLabel extends JLabel
	{

		@Override
		public void setText(String text)
		{
			// A bound value of "3" is shown as the message for key "UNIT_3".
			super.setText(getMessage("UNIT_" + text));
		}

	}

	/**
	 * Formats a millisecond count as seconds, minutes and seconds, or hours, minutes and seconds,
	 * using message keys.
	 */
	private class TimeLabel extends JLabel
	{

		@Override
		public void setText(String str)
		{
			// A null or empty value clears the label instead of failing in Long.parseLong.
			if (str == null || str.length() == 0) {
				super.setText("");
				return;
			}

			String toDisplay;
			// Integer division drops leftover milliseconds, so 125999 becomes 125 seconds, which
			// is 2 minutes and 5 seconds; text that is not a number throws NumberFormatException.
			Long time = Long.parseLong(str) / 1000; // to secs
			if (time < 60) {
				toDisplay = getMessage("NUM_SECONDS", new Object[] { time });
			}
			else if (time < 3600) {
				long mins = time / 60;
				long secs = (time) % 60;
				toDisplay = getMessage("NUM_MINUTES_AND_SECONDS", new Object[] { mins, secs });
			}
			else {
				long hours = time / 3600;
				// For 3725 seconds, hours is 1, minutes is 62 % 60 = 2 and seconds is 5.
				long mins = (time / 60) % 60;
				long secs = (time) % 60;
				toDisplay = getMessage("NUM_HOURS_MINUTES_AND_SECONDS", new Object[] { hours, mins, secs });
			}

			// Get rid of 0 hours or minutes
			toDisplay = toDisplay.replaceAll("\\ 0\\ \\w*", "");

			// The pattern removes a space, a bare 0, a space and the word after it, so a zero
			// seconds part is dropped too when the message puts a space before it.
			super.setText(toDisplay);
		}
	}

}
