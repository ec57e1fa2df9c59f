/*
 * Final singleton that holds the shared palette and label font; the other schemes read its public
 * colour constants and delegate getFont and showGrid to its instance.
 */
package com.welvotor.phoenix.lext.lineappearance.labelsupport;

import java.awt.Color;
import java.awt.Font;

final class DefaultScheme implements Scheme {

	private DefaultScheme() {

	}

	public static DefaultScheme getInstance() {
		return INSTANCE;
	}

	/**
	 * INSTANCE is built in the static block before the colour constants below are initialised.
	 * This works because the empty constructor reads none of them and the getters read the statics
	 * only when called.
	 */
	private static final DefaultScheme INSTANCE;
	static {
		INSTANCE = new DefaultScheme();
	}

	public static final Color COOL_GREY1 = new Color(0x00E8E3D9);

	public static final Color COOL_GREY10 = new Color(115, 115, 115);

	public static final Color COOL_GREY11 = new Color(102, 99, 102);

	public static final Color COOL_GREY2 = new Color(219, 217, 209);

	public static final Color COOL_GREY3 = new Color(207, 201, 196);

	public static final Color COOL_GREY4 = new Color(194, 191, 184);

	public static final Color COOL_GREY5 = new Color(184, 179, 173);

	public static final Color COOL_GREY6 = new Color(181, 176, 173);

	public static final Color COOL_GREY7 = new Color(163, 161, 158);

	public static final Color COOL_GREY8 = new Color(150, 148, 145);

	public static final Color COOL_GREY9 = new Color(135, 135, 133);

	public static final Color LIGHT_GREY = new Color(233, 231, 233);

	public static final Color DARK_GREY = new Color(220, 220, 220);

	/**
	 * Bold 8-point Arial, which Label sets on the Graphics2D before measuring and drawing label
	 * text.
	 */
	public static final Font LABEL_FONT = new Font("Arial", Font.BOLD, 8);

	public final Color getBackGroundColor() {
		return COOL_GREY1;
	}

	public final Color getStripeColor() {
		return COOL_GREY6;
	}

	public Font getFont() {
		return (LABEL_FONT);
	}

	/**
	 * False makes Label.shade skip the per-cell rectangle and lets Label.drawLabel draw one outer
	 * border instead.
	 */
	public final boolean showGrid() {
		return false;
	}
}
