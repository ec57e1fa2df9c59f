/*
 * Paints a placeholder text inside a text component or combo box while it lacks focus and is
 * empty, meaning no text or no selected item.
 */
package com.welvotor.ui.component.border;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.JComboBox;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

public class MessageOverlayBorder implements Border
{
	/**
	 * Zero insets, so the border takes no room and the component's content is not shifted.
	 */
	private final Insets insets = new Insets(0, 0, 0, 0);
	
	private final String text;

	private int leftPadding = 0;
	private int topPadding = 0;

	public MessageOverlayBorder(String text, int leftPadding, int topPadding)
	{
		this.text = text;
		this.leftPadding = leftPadding;
		this.topPadding = topPadding;
	}

	public MessageOverlayBorder(String text)
	{
		this.text = text;
	}

	public Insets getBorderInsets(Component c)
	{
		return insets;
	}

	public boolean isBorderOpaque()
	{
		return true;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		if (!c.hasFocus())
		{
			// leftPadding moves the text right from the border's x.
			x += leftPadding;
			y += topPadding;

			boolean paintBorder = false;

			// Components of any other type never show the text.
			if (c instanceof JTextComponent)
			{
				String txt = ((JTextComponent) c).getText();
				paintBorder = (txt == null || txt.length() == 0);
			}
			else if (c instanceof JComboBox)
			{
				Object selected = ((JComboBox) c).getSelectedItem();
				paintBorder = (selected == null);
			}

			if (paintBorder)
			{
				g.setColor(c.getForeground());

				Font font = g.getFont();
				FontMetrics fm = g.getFontMetrics(font);
				Rectangle2D textRect = fm.getStringBounds(text, g);

				int textHeight = (int) (textRect.getHeight());
				int compHeight = c.getBounds().height - 1;
				
				// Centres the text vertically on the component height; e.g. height 25 (compHeight
				// 24) and text height 14 give a baseline at 12 + 7 - 1 = 18.
				int textY = (compHeight / 2) + (textHeight / 2) - 1;
				int textX = x;

				g.drawString(text, textX, textY);
			}
		}
	}

}
