/*
 * Variant of Label, built by LabelFactory, that fills every row with the background colour and
 * keeps the stripe colour for the header only. It then draws a horizontal rule under the header
 * and under each row. Text is always fetched for page 0.
 */
package com.welvotor.phoenix.lext.lineappearance.labelsupport;

import java.awt.Dimension;
import java.awt.Graphics2D;

public final class LabelInstance extends Label {

	/**
	 * @param labelSize
	 * @param lineHeight
	 * @param topMargin
	 * @param keys
	 * @param scheme
	 * @param textAt
	 */
	public LabelInstance(Dimension labelSize, double lineHeight, double topMargin, int keys, Scheme scheme, TextAt textAt) {
		super(labelSize, lineHeight, topMargin, keys, scheme, textAt);
	}

	/**
	 * @see com.welvotor.phoenix.lext.lineappearance.labelsupport.Label#drawLabel(java.awt.Graphics2D, int, int, int)
	 */
	@Override
	protected void drawLabel(Graphics2D g2d, int leftStart, int topStart, int pageIndex) {
		//shade the header
		shade(g2d, leftStart, topStart, labelSize.width, topMargin, scheme.getStripeColor());

		// put the nteries in ...
		double lastY = topMargin;
		// EVENS or ODDS doubles the rows so text lands on every other one; keys=18 gives 36 rows
		// and 18 texts.
		int labels = TextAt.ALL.equals(textAt) ? keys : keys * 2;
		int keyIx = 0;
		for (int labelIx = 0; labelIx < labels; labelIx++) {
			boolean even = ((labelIx + 1) % 2) == 0;
			shade(g2d, leftStart, lastY, labelSize.width, lineHeight, scheme.getBackGroundColor());

			// write label text
			switch (textAt) {
				case ODDS:
					if (!even) {
						writeLabelText(g2d, leftStart, lastY, keyIx, 0);
						keyIx++;
					}
					break;
				case EVENS:
					if (even) {
						writeLabelText(g2d, leftStart, lastY, keyIx, 0);
						keyIx++;
					}
					break;
				default:
					writeLabelText(g2d, leftStart, lastY, keyIx, 0);
					keyIx++;
					break;
			}

			lastY += lineHeight;
		}

		// Restart from the header's bottom edge so the rules line up with the rows just filled.
		lastY = topMargin;
		int width = scale(labelSize.width);

		// draw the margin
		g2d.drawLine(scale(leftStart) - 1, scale(lastY) - 1, scale(leftStart) + width, scale(lastY) - 1);

		// draw underline for each label
		for (int labelIx = 0; labelIx < labels; labelIx++) {
			// Advancing first puts each rule at its row's bottom; with topMargin 4 and lineHeight
			// 3 the first rule is at 7 mm, scaled to 20 points.
			lastY += lineHeight;
			g2d.drawLine(scale(leftStart) - 1, scale(lastY), scale(leftStart) + width, scale(lastY));
		}

	}

}
