/*
 * Builds a colour scheme from a "light|dark" string, where each colour is either a hex literal
 * starting with "0x" or decimal "r,g,b". Font and grid flag come from the DefaultScheme instance.
 */
package com.welvotor.phoenix.lext.lineappearance.labelsupport;

import java.awt.Color;
import java.awt.Font;

public class CustomScheme implements Scheme {

	private final Color lightColour;
	private final Color darkColour;

	public CustomScheme(final String colors) {

		final String[] elements = colors.split("\\|");
		lightColour = parseColour(elements[0]);
		darkColour = parseColour(elements[1]);
	}

	private static Color parseColour(final String colour) {

		// Color.decode reads the 0x prefix; otherwise "200,10,5" gives Color(200,10,5), and
		// components outside 0–255 make the Color constructor throw.
		if (colour.startsWith("0x")) {
			return Color.decode(colour);
		}
		final String[] rgb = colour.split(",");
		final int r = Integer.parseInt(rgb[0]);
		final int g = Integer.parseInt(rgb[1]);
		final int b = Integer.parseInt(rgb[2]);

		return new Color(r, g, b);
	}

	public Color getBackGroundColor() {
		return (lightColour);
	}

	public Font getFont() {
		return (DefaultScheme.getInstance().getFont());
	}

	public Color getStripeColor() {
		return (darkColour);
	}

	public boolean showGrid() {
		return (DefaultScheme.getInstance().showGrid());
	}
}
