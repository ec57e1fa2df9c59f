package com.welvotor.phoenix.lext.lineappearance.labelsupport;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.List;

import org.springframework.util.Assert;

/**
 * Each <code>Label</code> object represents a particular labeltype / model. The instance is created based on the configuration
 * parameters of this labeltype which are read out of the date from the <code>label.properties</code> file
 * 
 * 
 */
public class Label implements Printable {

	protected final TextAt textAt;
	protected final Dimension labelSize;
	protected final int keys;
	protected final double lineHeight;
	protected final double topMargin;
	protected final Scheme scheme;
	/**
	 * All drawing coordinates and sizes (labelSize, lineHeight, topMargin) are in millimetres and
	 * are converted by scale.
	 */
	private final int leftIndent = 1;
	/**
	 * Printer points per millimetre: 72 points per inch divided by 25.4 mm per inch, about 2.835.
	 */
	private static final double DPMM = 72.0 / 25.4;
	private List<String> keyValues;

	enum TextAt {
		ALL, EVENS, ODDS
	};

	/**
	 * @param labelSize
	 * @param lineHeight
	 * @param topMargin
	 * @param keys
	 * @param scheme
	 * @param textAt
	 */
	public Label(Dimension labelSize, double lineHeight, double topMargin, int keys, Scheme scheme, TextAt textAt) {
		this.labelSize = labelSize;
		this.lineHeight = lineHeight;
		this.topMargin = topMargin;
		this.keys = keys;
		this.scheme = scheme;
		this.textAt = textAt;
	}

	/**
	 * convert printer points to millimetres
	 * 
	 * @param dpi
	 */
	public static double dpiToMM(Double dpi) {
		// This is the inverse of scale. For example, 72 points becomes 25.4 mm.
		return (dpi / 72.0) * 25.4;
	}

	/**
	 * convert millimetres to printer points
	 * 
	 * @param mm
	 * @return an int
	 */
	public static final int scale(double mm) {
		// This rounds to whole points. For example, 10mm is 28.35, which rounds to 28.
		double x = (mm * DPMM);
		int xi = (int) Math.round(x);

		return (xi);
	}

	/**
	 * convert millimetres to printer points
	 * 
	 * @param mm
	 * @return a double
	 */
	public static final double scaleD(double mm) {
		double x = (mm * DPMM);
		return (Math.round(x));
	}

	/**
	 * Gets the labelSize.
	 * 
	 * @return the Dimension based on the labeltype / model configuration parameters
	 */
	public Dimension getLabelSize() {
		return labelSize;
	}

	/**
	 * Gets the leftIndent.
	 * 
	 * @return Returns an int.
	 */
	public int getLeftIndent() {
		return leftIndent;
	}

	/**
	 * Gets the lineHeight.
	 * 
	 * @return the lineHeight based on the labeltype / model configuration parameters
	 */
	public double getLineHeight() {
		return lineHeight;
	}

	public Scheme getScheme() {
		return (scheme);
	}

	/***********************************************************************
	 * P R I N T A B L E L A B E L
	 ***********************************************************************/

	/**
	 * @see Printable#print(Graphics, PageFormat, int)
	 */
	public final int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// This is a single-page label: only page 0 exists unless a subclass overrides pageExists.
		if (pageExists(pageIndex)) {
			Graphics2D g2d = (Graphics2D) graphics;
			g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			g2d.setFont(scheme.getFont());
			int topStart = 1;
			int leftStart = 1;
			drawSheet(pageFormat, g2d, topStart, leftStart, pageIndex);

			return PAGE_EXISTS;
		}
		return (NO_SUCH_PAGE);
	}

	public void setKeyValues(List<String> keyValues) {
		this.keyValues = keyValues;
	}

	/***********************************************************************
	 * P R O T E C T E D M E T H O D S
	 ***********************************************************************/

	/**
	 * @param g2d
	 * @param leftStart
	 * @param topStart
	 */
	protected void drawLabel(Graphics2D g2d, int leftStart, int topStart, int pageIndex) {

		//shade the header
		shade(g2d, leftStart, topStart, labelSize.width, topMargin, scheme.getStripeColor());

		// put the nteries in ...
		double lastY = topMargin;
		// With EVENS or ODDS each key takes two rows, one with text and one blank, so 18 keys give
		// 36 rows.
		int labels = TextAt.ALL.equals(textAt) ? keys : keys * 2;
		int keyIx = 0;
		for (int labelIx = 0; labelIx < labels; labelIx++) {
			// Rows are counted from 1 here, so labelIx 0 is row 1 (odd) and takes the background
			// colour, while the even rows take the stripe colour.
			boolean even = ((labelIx + 1) % 2) == 0;
			if (even) {
				shade(g2d, leftStart, lastY, labelSize.width, lineHeight, scheme.getStripeColor());
			} else {
				shade(g2d, leftStart, lastY, labelSize.width, lineHeight, scheme.getBackGroundColor());
			}

			// write label text
			switch (textAt) {
				case ODDS:
					if (!even) {
						writeLabelText(g2d, leftStart, lastY, keyIx, pageIndex);
						keyIx++;
					}
					break;
				case EVENS:
					if (even) {
						writeLabelText(g2d, leftStart, lastY, keyIx, pageIndex);
						keyIx++;
					}
					break;
				default:
					writeLabelText(g2d, leftStart, lastY, keyIx, pageIndex);
					keyIx++;
					break;
			}

			lastY += lineHeight;
		}

		// finally add an outer bound ...
		if (!scheme.showGrid()) {
			// The height is lastY, which is measured from 0 rather than from topStart, so it
			// covers the header plus all rows.
			g2d.drawRect(scale(leftStart) - 1, scale(topStart) - 1, scale(labelSize.width) + 1, scale(lastY) - 1);
		}

	}

	/**
	 * @param pageFormat
	 * @param g2d
	 * @param topStart
	 * @param leftStart
	 * @param pageIndex
	 */
	protected final void drawSheet(PageFormat pageFormat, Graphics2D g2d, int topStart, int leftStart, int pageIndex) {
		calculateLabelCount(pageFormat);
		drawLabel(g2d, leftStart, topStart, pageIndex);
	}

	/**
	 * @param key
	 * @param line
	 * @param pageIndex
	 */
	protected String getText(int key, int line, int pageIndex) {
		// setKeyValues must be called before drawing, or this assertion fails.
		Assert.notNull(getKeyValues());
		// override this method if the use-case involves multiple sets of key-values
		// and look at subclass MultiPageLabel which does this
		if (key >= getKeyValues().size()) {
			// Keys beyond the list print as a blank rather than failing, so a short list leaves
			// empty rows.
			return (" ");
		}

		String fullLine = getKeyValues().get(key);
		// An entry "A|B" gives two text lines. Anything after a second "|" is ignored.
		String[] lines = fullLine.split("\\|");
		if (line == 0) {
			return (lines.length > 0 ? lines[0] : "");
		} else {
			if (lines.length == 1) {
				return (" ");
			} else {
				return (lines.length > 1 ? lines[1] : "");
			}
		}
	}

	/**
	 * shade a particular cell specified in absolute terms
	 */
	protected final void shade(Graphics2D g2d, double xm, double ym, double wm, double hm, Color colour) {

		// draw the shading rectangle
		Color oldColor = g2d.getColor();
		g2d.setColor(colour);
		// The fill grows by one point on the left, top, right and bottom so that adjacent cells
		// overlap and no hairline gaps show.
		g2d.fillRect(scale(xm) - 1, scale(ym) - 1, scale(wm) + 1, scale(hm) + 1);
		// Restores the caller's colour so later text and borders draw in the original colour.
		g2d.setColor(oldColor);

		// and if requested overlay grid
		if (scheme.showGrid()) {
			g2d.drawRect(scale(xm), scale(ym), scale(wm), scale(hm));
		}
	}

	/**
	 * write the text in a label.
	 * 
	 * Note that this implementation centres center-aligned text - this is not a requirement
	 * but seemed to look nicer than left-aligned text.
	 */
	protected final void writeLabelText(Graphics2D g2d, int leftStart, double lastY, int ix, int pageIndex) {
		String line1 = trimStringIfRequired(g2d, getText(ix, 0, pageIndex));
		String line2 = trimStringIfRequired(g2d, getText(ix, 1, pageIndex));
		Rectangle2D textBounds = g2d.getFont().getStringBounds(line1, g2d.getFontRenderContext());
		double heightAsMM = dpiToMM(textBounds.getHeight());
		double widthAsMM = dpiToMM(textBounds.getWidth());

		// This puts the baseline just below the row's middle. Two-line text uses 0.75 and 1.25 of
		// this offset.
		double textStartY = (lineHeight * 0.5) + (heightAsMM * 0.40);
		// This centres the text horizontally within the label width.
		double textStartX = (labelSize.getWidth() - widthAsMM) * 0.5;

		if (null == line2 || line2.trim().length() == 0) {
			g2d.drawString(line1, scale(leftStart + textStartX), scale(lastY + textStartY));
		} else {
			g2d.drawString(line1, scale(leftStart + textStartX), scale(lastY + (textStartY * 0.75)));
			textBounds = g2d.getFont().getStringBounds(line2, g2d.getFontRenderContext());
			widthAsMM = dpiToMM(textBounds.getWidth());
			textStartX = (labelSize.getWidth() - widthAsMM) * 0.5;
			g2d.drawString(line2, scale(leftStart + textStartX), scale(lastY + (textStartY * 1.25)));
		}
	}

	/**
	 * Drop trailing characters until the text fits within the defined label width
	 */
	private final String trimStringIfRequired(Graphics2D g2d, String text) {
		// This removes one trailing character at a time until the text fits the label width. If
		// the text is empty and still too wide, substring will throw.
		double widthAsMM;
		do {
			final Rectangle2D textBounds = g2d.getFont().getStringBounds(text, g2d.getFontRenderContext());
			widthAsMM = dpiToMM(textBounds.getWidth());
			if (widthAsMM > labelSize.width) {
				text = text.substring(0, text.length() - 1);
			}
		} while (widthAsMM > labelSize.width);

		return (text);
	}

	/**
	 * Returns <code>true</code> if the given page exists.
	 * 
	 * @param page the index of the page in the printjob (zero based).
	 * @return <code>true</code> if the page exists.
	 */
	protected boolean pageExists(int page) {
		return (page == 0);
	}

	/***********************************************************************
	 * P R I V A T E M E T H O D S
	 ***********************************************************************/

	private int calculateLabelCount(PageFormat pageFormat) {
		// The imageable width is in points. Divided by 72 it gives inches, and multiplied by 25.4
		// it gives mm. Each label is allowed a 5mm margin.
		double pageWidthInches = pageFormat.getImageableWidth() / 72;
		double pageWidthMM = pageWidthInches * 25.4;
		double labelWidthMarginal = labelSize.getWidth() + 5;
		return (int) Math.floor(pageWidthMM / labelWidthMarginal);
	}

	private List<String> getKeyValues() {
		return (keyValues);
	}

}
