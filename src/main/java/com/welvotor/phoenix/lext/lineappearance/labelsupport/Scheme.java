/*
 * Colours, font and grid flag that Label reads when shading rows and writing text.
 */
package com.welvotor.phoenix.lext.lineappearance.labelsupport;

import java.awt.Color;
import java.awt.Font;

public interface Scheme {

	Color getBackGroundColor();

	Color getStripeColor();

	boolean showGrid();

	Font getFont();
}
