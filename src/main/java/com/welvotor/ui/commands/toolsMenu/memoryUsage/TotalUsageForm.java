/*
 * Shows one cell for each active box in a single horizontal row. Each cell gives the box id and
 * its total unit time formatted by the milliseconds renderer, all under a total memory border.
 */
package com.welvotor.ui.commands.toolsMenu.memoryUsage;

import com.welvotor.model.Box;
import com.welvotor.phoenix.common.ui.NoListSelectionModel;
import com.welvotor.ui.component.renderer.MillisecondsRenderer;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingConstants;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.list.DynamicListModel;
import org.springframework.richclient.list.FilteredListModel;

public class TotalUsageForm extends AbstractForm {

	public TotalUsageForm(HierarchicalFormModel formModel) {
		super(formModel, "TotalUsageForm");
	}

	@Override
	protected JComponent createFormControl() {

		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gap 10, fill");

		JList list = componentFactory.createList();
		// The filter keeps only boxes whose active property equals true.
		list.setModel(new FilteredListModel(new DynamicListModel(getValueModel("box")), new PropertyEqualsConstraint("active", Boolean.valueOf(true))));
		list.setCellRenderer(new TotalUsageRenderer());
		list.setOpaque(false);
		list.setSelectionModel(new NoListSelectionModel());
		// Vertical wrap with one visible row lays the cells out left to right in one row, and the
		// fixed width gives every box cell 200 pixels.
		list.setLayoutOrientation(JList.VERTICAL_WRAP);
		list.setVisibleRowCount(1);
		list.setFixedCellWidth(200);
		builder.add(list,"growx");

		builder.setBorder(FormHelper.createTitledBorder(getMessage("TOTAL_MEMORY")));

		return builder.getPanel();
	}

	private class TotalUsageRenderer extends MillisecondsRenderer {
		public TotalUsageRenderer() {
			super(true, false);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {

			// Values that are not boxes pass through unchanged to the base renderer.
			if(value instanceof Box){
				Box box = (Box) value;

				// The total is in milliseconds. getTextValue formats it, and BOX_MEMORY_TOTAL
				// takes the box id as argument 0 and that text as argument 1.
				Long millis = box.getMemoryStats().getUnitTimeTotal();
				String timeStr = getTextValue(millis);

				value = MessageFormat.format(TotalUsageForm.this.getMessage("BOX_MEMORY_TOTAL"), box.getBoxId(), timeStr);
			}

			Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// These settings come after the base call so they take precedence over what it set.
			// The icon is loaded from the classpath on every render.
			setIcon(new ImageIcon(getClass().getResource("/images/icons/ts_icon.png")));
			setHorizontalAlignment(SwingConstants.CENTER);
			setOpaque(false);
			setEnabled(true);

			return comp;
		}
	}
}
