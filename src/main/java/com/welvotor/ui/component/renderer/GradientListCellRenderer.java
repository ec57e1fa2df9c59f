/*
 * Draws each list row as this translated label placed inside one shared gradient panel, and
 * returns the panel rather than the label, with bold 12-point text and colours chosen by
 * selection.
 */
package com.welvotor.ui.component.renderer;

import com.welvotor.ui.component.GradientPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class GradientListCellRenderer extends TranslatedListRenderer {
	private final JPanel gradientPanel;
	
	public GradientListCellRenderer(){
		gradientPanel = new GradientPanel(new BorderLayout(), "SelectionGradientPanel");
		gradientPanel.add(this);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The superclass configures the label with an empty value; the text and icon then come
		// from the real value.
		super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
		setText(getTextValue(value));
		setIcon(getIcon(value));
		setOpaque(false);
		setFont(getFont().deriveFont(Font.BOLD, 12));
		setBorder(new EmptyBorder(2, 2, 2, 2));
		// Selected rows get white text on a non-opaque panel, and other rows get black text on an
		// opaque one.
		if (isSelected) {
			gradientPanel.setOpaque(false);
			setForeground(Color.WHITE);
		}
		else{
			gradientPanel.setOpaque(true);
			setForeground(Color.BLACK);
		}
		
		return gradientPanel;
	}
	
	/**
	 * Returns null, so rows have no icon unless a subclass overrides this.
	 */
	protected Icon getIcon(Object value){
		return null;
	}

}
