/*
 * Wraps another list renderer and stretches each cell's preferred width to fill one column of a
 * list that wraps after its visible row count.
 */
package com.welvotor.ui.component.renderer;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class FillWidthWrappingListCellRenderer implements ListCellRenderer {
	
	private ListCellRenderer wrappedRenderer;

	public FillWidthWrappingListCellRenderer(ListCellRenderer wrappedRenderer) {
		this.wrappedRenderer = wrappedRenderer;
	}
	
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		Component comp = wrappedRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		int listWidth = list.getWidth();
		double listSize = list.getModel().getSize();
		double listWrap = list.getVisibleRowCount();
		// E.g. 10 items and 4 visible rows give ceil(2.5) = 3 columns; a list 300 wide then gives
		// a columnWidth of 100.
		int columns = Math.max(1, new Double(Math.ceil(listSize / listWrap)).intValue());
		// An empty model would give 0 columns, so at least one column is used for this integer
		// division.
		int columnWidth = (listWidth / columns);
		Dimension size = comp.getPreferredSize();
		// Only the width is replaced, one pixel under the column share (here 99); the height still
		// comes from the wrapped renderer.
		size.width = columnWidth - 1;
		comp.setPreferredSize(size);
		return comp;
	}

}
