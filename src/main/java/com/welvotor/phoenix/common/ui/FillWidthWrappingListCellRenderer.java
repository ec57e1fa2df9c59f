/*
 * Wraps another list renderer and widens each of its components to an equal share of the list's
 * width, one share per wrapped column.
 */
package com.welvotor.phoenix.common.ui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class FillWidthWrappingListCellRenderer implements ListCellRenderer {

	private ListCellRenderer wrappedRenderer;

	public FillWidthWrappingListCellRenderer(ListCellRenderer wrappedRenderer) {
		this.wrappedRenderer = wrappedRenderer;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		Component comp = wrappedRenderer.getListCellRendererComponent(list, value, index, isSelected,
				cellHasFocus);

		int listWidth = list.getWidth();
		double listSize = list.getModel().getSize();
		double listWrap = list.getVisibleRowCount();
		// Columns are items over visible rows, rounded up: 10 items and 4 rows give 3 columns, so
		// a 300-pixel list gives 100-pixel cells.
		int columns = new Double(Math.ceil(listSize / listWrap)).intValue();
		int columnWidth = listWidth / columns;

		Dimension size = comp.getPreferredSize();
		size.width = columnWidth;
		comp.setPreferredSize(size);

		return comp;
	}
}
