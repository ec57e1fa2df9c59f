/*
 * Singleton scheme with the DefaultScheme constants COOL_GREY6 as background and COOL_GREY11 as
 * stripe, while font and grid flag come from the DefaultScheme instance.
 */
package com.welvotor.phoenix.lext.lineappearance.labelsupport;

import java.awt.Color;
import java.awt.Font;

class DarkScheme implements Scheme {

	private DarkScheme() {
		// empty
	}

	public static DarkScheme getInstance() {
		return INSTANCE;
	}

	private static final DarkScheme INSTANCE;
	static {
		INSTANCE = new DarkScheme();
	}

	/**
	 * @see Scheme#getBackGroundColor()
	 */
	public Color getBackGroundColor() {
		return (DefaultScheme.COOL_GREY6);
	}

	/**
	 * @see Scheme#getFont()
	 */
	public Font getFont() {
		return (DefaultScheme.getInstance().getFont());
	}

	/**
	 * @see Scheme#getStripeColor()
	 */
	public Color getStripeColor() {
		// Label paints the header and even rows with this stripe colour.
		return (DefaultScheme.COOL_GREY11);
	}

	/**
	 * @see Scheme#showGrid()
	 */
	public boolean showGrid() {
		return (DefaultScheme.getInstance().showGrid());
	}

}
