/*
 * Renders each list row as this one check box, ticked when the row is selected, labelled by the
 * subclass's getTextValue and enabled along with the list.
 */
package com.welvotor.ui.component.renderer;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public abstract class TextValueCheckBoxListRenderer extends JCheckBox implements ListCellRenderer {
	private static final Insets DEFAULT_MARGIN = new Insets(4, 5, 4, 5);

	public TextValueCheckBoxListRenderer() {
		setOpaque(false);
		setMargin(DEFAULT_MARGIN);
	}

	/**
	 * Builds a new Insets from the four values; the constructor's default is 4, 5, 4, 5.
	 */
	public void setMargin(int top, int left, int bottom, int right) {
		super.setMargin(new Insets(top, left, bottom, right));
	}

	protected abstract String getTextValue(Object value);

	public Component getListCellRendererComponent(
			JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		setSelected(isSelected);
		setText(getTextValue(value));
		setEnabled(list.isEnabled());
		return this;
	}
}
