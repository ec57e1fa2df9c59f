/*
 * Draws list cells with a top-to-bottom blue gradient behind the selected cell, and white text
 * there, black elsewhere. getListCellRendererComponent saves the selection flag and sets text and
 * icon, then paint uses that flag, so each cell is configured and painted in turn with the same
 * component.
 */
package com.welvotor.phoenix.common.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class GradientListCellRenderer extends PropertiesListRenderer {

	/**
	 * Holds the flag from the last getListCellRendererComponent call; paint relies on it having
	 * been set for the cell now being drawn.
	 */
	private boolean isSelected;

	public GradientListCellRenderer() {
		// Non-opaque so that the gradient painted in paint is not covered by a background fill.
		setOpaque(false);
		setFont(getFont().deriveFont(Font.BOLD, 12));
		setBorder(new EmptyBorder(2, 2, 2, 2));
	}

	public GradientListCellRenderer(Font font, Border border) {
		setOpaque(false);

		// A null font or border keeps the component's existing one.
		if(font != null) {
			setFont(font);
		}

		if(border != null) {
			setBorder(border);
		}
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		this.isSelected = isSelected;

		setText(getTextValue(value));
		setIcon(getIcon(value));

		return this;
	}

	/**
	 * Returns null so that no icon is shown; subclasses can override it to supply one.
	 */
	protected Icon getIcon(Object value) {
		return null;
	}

	@Override
	public void paint(Graphics g) {
		if(isSelected) {
			Graphics2D g2d = (Graphics2D)g;

			Color bColor1 = new Color(89, 135, 214);
			Color bColor2 = new Color(3, 56, 148);

			// The gradient runs from the top edge to the bottom edge, so it stretches with the
			// cell height.
			GradientPaint gp = new GradientPaint(0, 0, bColor1, 0, getHeight(), bColor2);
			g2d.setPaint(gp);

			Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());

			g2d.fill(rect);
		}

		// The foreground is set here, right before super.paint draws the text, so it always
		// matches the selection flag of this paint.
		Color fColor = isSelected ? new Color(255, 255, 255) : new Color(0, 0, 0);
		setForeground(fColor);

		super.paint(g);
	}
}
