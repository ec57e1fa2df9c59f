/*
 * Table cell renderer that shows a subclass-supplied string for each value in one shared JLabel,
 * copying the table's font, enabled state and selection colors. In tables with more than one
 * column, column 0 is styled as a row header with its own background and an etched border.
 */
package com.welvotor.ui.form;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableCellRenderer;

public abstract class TextValueTableCellRenderer implements TableCellRenderer {

	/**
	 * Reused for every cell, so each call must reset every property it changes; the returned label
	 * is only valid until the next call.
	 */
	private final JLabel component = new JLabel();

	public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		String textValue = getTextValue(value);
		component.setText(textValue);
		component.setEnabled(table.isEnabled());
		component.setOpaque(true);
		component.setFont(table.getFont());

		if (isSelected) {
			component.setBackground(table.getSelectionBackground());
			component.setForeground(table.getSelectionForeground());
		} else {
			component.setBackground(table.getBackground());
			component.setForeground(table.getForeground());
		}

		if (column == 0 && table.getColumnCount() > 1) // This is assumed to act as the table header.
		{
			component.setBackground(AbstractHorizontalMasterDetailForm.TABLE_TL_BG);
			component.setForeground(table.getForeground());
			component.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(0, 3, 0, 3)));
		} else {
			component.setBorder(new EmptyBorder(2, 5, 2, 5));
		}

		return component;
	}

	protected abstract String getTextValue(Object value);
}
