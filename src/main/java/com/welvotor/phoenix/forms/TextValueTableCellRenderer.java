/*
 * Renders cells as text from the subclass's getTextValue, copying the table's font, enabled state
 * and selection colours onto one reused label. With more than one column, column 0 gets its own
 * background and an etched border.
 */
package com.welvotor.phoenix.forms;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableCellRenderer;

public abstract class TextValueTableCellRenderer implements TableCellRenderer {
	
	/**
	 * Returns the text to show for the given cell value.
	 */
	protected abstract String getTextValue( Object value);
	
	/**
	 * Synchronized because the same JLabel is reconfigured and returned for every cell.
	 */
	public synchronized Component getTableCellRendererComponent(
						JTable table,
						Object value,
						boolean isSelected,
						boolean hasFocus,
						int row,
						int column) {
		String textValue = getTextValue( value);
		component.setText( textValue);
		component.setEnabled( table.isEnabled());
		component.setOpaque( true);
		component.setFont( table.getFont());
		if( isSelected) {
			component.setBackground( table.getSelectionBackground());
			component.setForeground( table.getSelectionForeground());
		} else {
			component.setBackground( table.getBackground());
			component.setForeground( table.getForeground());
		}
		// Runs after the selection colours are set, so first-column cells keep the fixed
		// background even when selected; a single-column table uses only the padded border.
		if( column == 0 && table.getColumnCount() > 1) {
			component.setBackground( AbstractHorizontalMasterDetailForm.TABLE_TL_BG);
			component.setForeground( table.getForeground());
			component.setBorder( new CompoundBorder(
							new EtchedBorder(),
							new EmptyBorder( 0, 3, 0, 3)));
		} else {
			component.setBorder( new EmptyBorder( 2, 5, 2, 5));
		}
		return component;
	}
	
	private final JLabel component = new JLabel();
}
