/*
 * Builds one row for each active box among the first four. Each row holds the box label, a colored
 * bar of unit time used against total, and the remaining time as hours, minutes and seconds.
 */
package com.welvotor.ui.commands.toolsMenu.memoryUsage;

import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class TimeUsageForm extends AbstractForm {

	public TimeUsageForm(FormModel formModel) {
		super(formModel, "UsageForm");
	}

	@Override
	protected JComponent createFormControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gap 10, fill", "[][grow][]");

		// Checks indexes 0 to 3 only, and an inactive box adds no row.
		for(int i=0; i<4; i++){			
			if((Boolean) getValue("box["+i+"].active")){
				Integer boxId = (Integer) getValue("box["+i+"].boxId");
				Long timeUsed = (Long) getValue("box["+i+"].memoryStats.unitTimeUsed");
				Long timeTotal = (Long) getValue("box["+i+"].memoryStats.unitTimeTotal");

				builder.add(getComponentFactory().createLabel("LINE_APPEARANCE_BOX"+boxId), "sg 1");

				JProgressBar progressBar = new JProgressBar();
				progressBar.setMaximum(timeTotal.intValue());
				progressBar.setValue(timeUsed.intValue());
				progressBar.setStringPainted(true);

				double percentUsed = progressBar.getPercentComplete();
				Color color;
				// Color bands by fraction used: over 0.9 is red, over 0.7 is orange, anything else
				// is green. For example, 80 of 100 gives 0.8, which is orange, and exactly 0.9 is
				// still orange.
				if(percentUsed > 0.9){
					color = Color.RED;
				} else if(percentUsed > 0.7){
					color = new Color(255, 127, 0);
				} else {
					color = Color.GREEN;
				}
				progressBar.setForeground(color);

				builder.add(progressBar, "sg 2, growx");

				// Remaining time is total minus used, in milliseconds.
				String timeStr = getTimeString(timeTotal - timeUsed);
				builder.add(getComponentFactory().createLabel("MemoryUsage_Time_Remaining", new Object[]{timeStr}), "sg 3");
				
				builder.row();
			}
		}

		builder.setBorder(FormHelper.createTitledBorder(getMessage("TIME_USAGE_SUMMARY")));

		return builder.getForm();
	}

	private String getTimeString(long time){
		String timeStr;
		// Converts milliseconds to whole seconds and drops the remainder. For example, 3,605,999
		// ms becomes 3605 s, which takes the hours branch as 1 h, 0 min, 5 s.
		time = time / 1000;
		if(time<60){
			timeStr = getMessage("NUM_SECONDS", new Object[]{time});
		} else if(time<60*60){
			long mins = time / 60;
			long secs = time % 60;
			timeStr = getMessage("NUM_MINUTES_AND_SECONDS", new Object[]{mins, secs});
		} else {
			long hours = time / (60*60);
			long mins = (time / 60) % 60;
			long secs = time % 60;
			timeStr = getMessage("NUM_HOURS_MINUTES_AND_SECONDS", new Object[]{hours, mins, secs});
		}
		// drop zero-valued units such as " 0 minutes"
		timeStr = timeStr.replaceAll("\\ 0\\ \\w*", "");
		// The pattern needs a space before the zero, so a unit at the very start of the text is
		// never stripped.
		return timeStr;
	}
}
