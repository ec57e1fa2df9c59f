/*
 * Singleton scheme with DefaultScheme.LIGHT_GREY as background and DefaultScheme.DARK_GREY as
 * stripe, while font and grid flag come from the DefaultScheme instance.
 */
package com.welvotor.phoenix.lext.lineappearance.labelsupport;

import java.awt.Color;
import java.awt.Font;

class LightScheme implements Scheme {

	private LightScheme() {
		// empty
	}

	public static LightScheme getInstance() {
		return INSTANCE;
	}

	private static final LightScheme INSTANCE;
	static {
		INSTANCE = new LightScheme();
	}

	/**
	 * @see Scheme#getBackGroundColor()
	 */
	public Color getBackGroundColor() {
		return (DefaultScheme.LIGHT_GREY);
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
		return (DefaultScheme.DARK_GREY);
	}

	/**
	 * @see Scheme#showGrid()
	 */
	public boolean showGrid() {
		return (DefaultScheme.getInstance().showGrid());
	}

}
