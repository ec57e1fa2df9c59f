/*
 * Builds a three-column panel from the list held by the form's model, one row per MemoryStats
 * entry. The static getTimeString turns a millisecond count into text through whatever message
 * lookup it is passed, and TotalUsageForm reuses it.
 */
package com.welvotor.phoenix.commands.toolsMenu.memoryUsage;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.awt.Color;
import java.util.function.BiFunction;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;

/**
 * One row per box: a bar of the recording time used (green, orange above 70%, red above 90%) and
 * the time that remains.
 */
public class TimeUsageForm extends AbstractForm {

	private final ObjectListHolder<MemoryStats> memoryStats;

	public TimeUsageForm(ObjectListHolder<MemoryStats> memoryStats) {
		super(FormModelHelper.createFormModel(memoryStats, "UsageForm"));
		this.memoryStats = memoryStats;
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gap 10, fill", "[][grow][]");

		for (MemoryStats stats : memoryStats.getList()) {
			// Each column has its own size group, sg 1 to sg 3, so widths line up across rows; the
			// label's message key is built from the box id.
			builder.add(new JLabel(getMessage("LINE_APPEARANCE_BOX" + stats.getBoxId())), "sg 1");

			JProgressBar progressBar = new JProgressBar();
			progressBar.setMaximum(stats.getUnitTimeTotal());
			progressBar.setValue(stats.getUnitTimeUsed());
			progressBar.setStringPainted(true);
			// Fraction of the total in use: 80 used of 100 gives 0.8 and an orange bar, and
			// exactly 0.9 is still orange because both tests are strict.
			double percentUsed = progressBar.getPercentComplete();
			if (percentUsed > 0.9) {
				progressBar.setForeground(Color.RED);
			} else if (percentUsed > 0.7) {
				progressBar.setForeground(new Color(255, 127, 0));
			} else {
				progressBar.setForeground(Color.GREEN);
			}
			builder.add(progressBar, "sg 2, growx");

			builder.add(new JLabel(getMessage("MemoryUsage_Time_Remaining",
					new Object[] { getTimeString(stats.getUnitTimeFree(), this::getMessage) })), "sg 3");
			builder.row();
		}

		builder.setBorder(FormHelper.createTitledBorder(getMessage("TIME_USAGE_SUMMARY")));
		return builder.getPanel();
	}

	/** Milliseconds as hours, minutes and seconds, leaving out the units that are zero. */
	static String getTimeString(long time, BiFunction<String, Object[], String> message) {
		// Whole seconds, remainder dropped: 59999 ms reads as 59 seconds, and 3725000 ms becomes
		// 3725 s, which is 1 hour, 2 minutes and 5 seconds.
		time /= 1000;
		String timeStr;
		if (time < 60) {
			timeStr = message.apply("NUM_SECONDS", new Object[] { time });
		} else if (time < 60 * 60) {
			timeStr = message.apply("NUM_MINUTES_AND_SECONDS", new Object[] { time / 60, time % 60 });
		} else {
			timeStr = message.apply("NUM_HOURS_MINUTES_AND_SECONDS", new Object[] { time / 3600, (time / 60) % 60, time % 60 });
		}
		// Removes every run of a space, a 0, a space and a word, so a zero unit drops out when the
		// message renders it in that shape.
		return timeStr.replaceAll("\\ 0\\ \\w*", "");
	}
}
