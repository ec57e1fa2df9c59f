/*
 * Builds a single-row panel with one centered, 200-wide label per MemoryStats entry in the form's
 * model, each showing the box id and its total time formatted by TimeUsageForm.getTimeString.
 */
package com.welvotor.phoenix.commands.toolsMenu.memoryUsage;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.net.URL;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;

/**
 * The total recording time of each box, side by side in one row.
 */
public class TotalUsageForm extends AbstractForm {

	private final ObjectListHolder<MemoryStats> memoryStats;

	public TotalUsageForm(ObjectListHolder<MemoryStats> memoryStats) {
		super(FormModelHelper.createFormModel(memoryStats, "TotalUsageForm"));
		this.memoryStats = memoryStats;
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gap 10, fill");

		for (MemoryStats stats : memoryStats.getList()) {
			String timeStr = TimeUsageForm.getTimeString(stats.getUnitTimeTotal(), this::getMessage);
			// The BOX_MEMORY_TOTAL pattern gets the box id as argument 0 and the time text as
			// argument 1.
			JLabel label = new JLabel(MessageFormat.format(getMessage("BOX_MEMORY_TOTAL"), stats.getBoxId(), timeStr));
			URL icon = getClass().getResource("/images/icons/ts_icon.png");
			// When the icon resource is not on the classpath, the label is still added, just
			// without an icon.
			if (icon != null) {
				label.setIcon(new ImageIcon(icon));
			}
			label.setHorizontalAlignment(SwingConstants.CENTER);
			builder.add(label, "w 200");
		}

		builder.setBorder(FormHelper.createTitledBorder(getMessage("TOTAL_MEMORY")));
		return builder.getPanel();
	}
}
