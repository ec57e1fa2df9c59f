/*
 * Shows how much greeting time each auto attendant on the connected box uses, as a list that wraps
 * into columns and cannot be selected, inside a titled border. The list model reads
 * autoAttendantStats from the form model and drops entries whose autoAttendant.supported is false.
 * An inner renderer turns each stats entry into a bold, non-opaque message line.
 */
package com.welvotor.ui.commands.toolsMenu.memoryUsage;

import com.welvotor.model.AutoAttendantStats;
import com.welvotor.phoenix.common.ui.NoListSelectionModel;
import com.welvotor.ui.component.renderer.FillWidthWrappingListCellRenderer;
import com.welvotor.ui.component.renderer.MillisecondsRenderer;
import com.welvotor.ui.constraints.PropertyNotEqualsConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.list.DynamicListModel;
import org.springframework.richclient.list.FilteredListModel;

public class AttendantUsageForm extends AbstractForm {

	public AttendantUsageForm(FormModel formModel) {
		super(formModel, "AttendantUsageForm");
	}

	@Override
	protected JComponent createFormControl() {
		ComponentFactory cf = getComponentFactory();
		MiGLayoutBuilder b = new MiGLayoutBuilder("ins 0 10 0 10, fill");
		JList list = cf.createList();
		// The DynamicListModel follows the value model, and the filter keeps every entry whose
		// supported flag is anything other than false.
		list.setModel(new FilteredListModel(new DynamicListModel(
				getValueModel("system.connectedBox.memoryStats.autoAttendantStats")),
				new PropertyNotEqualsConstraint("autoAttendant.supported", false)));
		list.setOpaque(false);
		list.setSelectionModel(new NoListSelectionModel());
		// With VERTICAL_WRAP, visibleRowCount sets how many entries go down each column before the
		// next column starts.
		list.setLayoutOrientation(JList.VERTICAL_WRAP);
		list.setFixedCellHeight(20);
		list.setVisibleRowCount(getRowWrap());
		list.setCellRenderer(new FillWidthWrappingListCellRenderer(new AAUsageRenderer()));
		b.add(list, "growx");

		b.setBorder(FormHelper.createTitledBorder(getMessage("AA_TIME_USAGE")));
		return b.getPanel();
	}

	/**
	 * Fewer than 10 available auto attendants gives 3 rows per column, otherwise 4; for example 9
	 * attendants fill 3 columns of 3.
	 */
	private int getRowWrap() {
		Integer aas = (Integer) getValue("system.connectedBox.availableAutoAttendants");
		if (aas < 10)
			return 3;
		else
			return 4;
	}

	private class AAUsageRenderer extends MillisecondsRenderer {

		/**
		 * A name longer than 13 characters keeps its first 13 and gets "..." appended, so a
		 * 20-character name is shown as 16 characters.
		 */
		private final int MAX_LABEL_LEN = 13;

		public AAUsageRenderer() {
			super(true, false);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// Values that are not AutoAttendantStats reach the superclass unchanged.
			if (value instanceof AutoAttendantStats) {
				AutoAttendantStats stat = (AutoAttendantStats) value;
				Long millis = stat.getGreetingTime();
				String timeStr = getTextValue(millis);
				String label = stat.getAutoAttendant().getName();
				if (label.length() > MAX_LABEL_LEN) {
					label = label.substring(0, MAX_LABEL_LEN) + "...";
				}
				// The message arguments are the attendant id, the possibly shortened name, and the
				// greeting time formatted by the superclass.
				value = AttendantUsageForm.this.getMessage("AA_MEMORY_USAGE", new Object[] {
						stat.getAutoAttendant().getId(), label, timeStr });
			}
			Component comp = super.getListCellRendererComponent(list, value,
					index, isSelected, cellHasFocus);
			// These settings are applied after the superclass has set up the component for this
			// cell.
			setOpaque(false);
			setFont(getFont().deriveFont(Font.BOLD));
			return comp;
		}

	}

}
