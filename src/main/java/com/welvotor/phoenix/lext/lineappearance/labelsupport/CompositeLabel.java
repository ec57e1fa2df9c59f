package com.welvotor.phoenix.lext.lineappearance.labelsupport;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * This object is instantiated when a label print request is received which covers more than one physical label
 * However this behaviour is only activated / applicable when the label dbModel consists of a single-panel labeltype
 * which has a subLabel attribute defined in the label.properties resource file.
 * 
 */
public class CompositeLabel implements Printable {

	private final Label[] components;
	private final int maxPages;
	private static final int TEN_MM = 10;

	/**
	 * @param components
	 *            the individual labels
	 *            which make up this <code>CompositeLabel</code>
	 * @param maxPages
	 *            the maximum number of pages the resulting virtual label accounts for
	 */
	public CompositeLabel(Label[] components, int maxPages) {
		this.components = components;
		this.maxPages = maxPages;
	}

	Label[] getComponents() {
		return components;
	}

	/**
	 * Draws every component side by side on the same page, each starting after the previous one's
	 * width plus a 10mm gap. Widths are in millimetres and become points only inside the drawing
	 * calls.
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		if (pageExists(pageIndex)) {
			Graphics2D g2d = (Graphics2D) graphics;
			// Moves the origin to the imageable area so the 1mm start offsets are measured from
			// the printable edge.
			g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			int topStart = 1;
			int leftStart = 1;
			for (Label label : components) {
				g2d.setFont(label.getScheme().getFont());
				label.drawLabel(g2d, leftStart, topStart, pageIndex);
				// The offset between component panels is hard-coded to 10mm
				// whereas it should be defined on a per-labeltype basis
				leftStart += (label.getLabelSize().width + TEN_MM);
			}
			return PAGE_EXISTS;
		} else {
			return NO_SUCH_PAGE;
		}
	}

	/**
	 * Returns <code>true</code> if the given page exists.
	 * 
	 * @param pageIndex the index of the page in the printjob (zero based).
	 * @return <code>true</code> if the page exists.
	 */
	protected boolean pageExists(int pageIndex) {
		// Accepts pageIndex up to and including maxPages, so maxPages 0 still prints page 0 and
		// the job stops at page 1.
		return (pageIndex <= maxPages);
	}

}
