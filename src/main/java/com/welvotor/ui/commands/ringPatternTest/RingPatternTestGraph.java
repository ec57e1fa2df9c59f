/*
 * Swing panel that plots a ring pattern as a timeline, with a time axis ticked each second and
 * green bars for periods when the ring was on. sequenceEvent parses RINGPATTERNEVENT strings into
 * RingItem entries and appends them through addEntry. paint walks the list in order and asks each
 * item to draw the interval up to the next item, whose prevDuration gives that interval's length
 * in milliseconds. Drawing past the panel edge widens the preferred size so an enclosing scroll
 * pane can scroll. Access to the list is synchronized on the panel, and a stop item makes the next
 * entry start a fresh plot.
 */
package com.welvotor.ui.commands.ringPatternTest;

import com.welvotor.data.impl.AsyncCommandEntry;
import com.welvotor.data.impl.AsyncSequenceObserver;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class RingPatternTestGraph extends JPanel implements AsyncSequenceObserver {

	private MessageSourceAccessor messageSource;
	private ArrayList<RingItem> list;
	/**
	 * offset is the left margin, yoffset the bottom margin for the axis and labels, x_gap the
	 * number of pixels per second, and y_gap the rise that places bars above the baseline.
	 */
	private static final int offset = 10;
	private static final int yoffset = 20;
	private static final int x_gap = 30;
	private static final int y_gap = 100;
	/**
	 * Set after a stop item, so that the next addEntry clears the finished run first.
	 */
	private boolean reset;

	public RingPatternTestGraph() {
		messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(
				MessageSourceAccessor.class);
		list = new ArrayList<RingItem>();
		setBackground(Color.WHITE);
		// 500 is also the width that reset restores.
		setPreferredSize(new Dimension(500, 140));
	}

	public static abstract class RingItem {

		/**
		 * Milliseconds that elapsed before this item began, i.e. how long the preceding state
		 * lasted.
		 */
		protected int prevDuration;

		/**
		 * Draws the interval starting at x; paint passes the following item as prev, because that
		 * item's prevDuration is the interval's length.
		 */
		public abstract void drawRingItem(Graphics g, int x, int y, RingItem prev, RingPatternTestGraph panel);

		public RingItem(int prevDuration) {
			this.prevDuration = prevDuration;
		}

		public int getPrevDuration() {
			return prevDuration;
		}
	}

	public static class RingPatternItem extends RingItem {

		boolean state;

		public RingPatternItem(boolean state, int prevDuration) {
			super(prevDuration);
			this.state = state;
		}

		@Override
		public String toString() {
			if (prevDuration > 0) {
				return "Ring " + (state ? "ON" : "OFF") + " Delta Time: " + prevDuration;
			} else {
				return "Ring " + (state ? "ON" : "OFF");
			}
		}

		public boolean getState() {
			return state;
		}

		private static final Color startGradient = new Color(0, 248, 0);
		private static final Color endGradient = new Color(0, 127, 0);

		@Override
		public void drawRingItem(Graphics g, int x, int y, RingItem prev, RingPatternTestGraph panel) {
			Color c = g.getColor();
			if (state) {
				g.setColor(new Color(0, 127, 0));
				Graphics2D graphics2d = (Graphics2D) g;
				// Bar width is x_gap pixels per second, so a 400 ms on-period gives 30*400/1000 =
				// 12 pixels; the top is at y+20-100 = y-80, and a height of 80 brings the bottom
				// down to the baseline y.
				Shape shapeObj = new Rectangle(x, y + yoffset - y_gap, (x_gap * prev.getPrevDuration() / 1000), 80);
				// The gradient is set in panel coordinates from y 0 to 100, not relative to the
				// bar.
				Paint gradientObj = new GradientPaint(0, 0, startGradient, 0, 100, endGradient);
				graphics2d.setPaint(gradientObj);
				graphics2d.fill(shapeObj);
			}

			// When the interval ends past the current width, the preferred width is enlarged to
			// fit it.
			if (x + x_gap * prev.getPrevDuration() / 1000 > panel.getWidth()) {
				panel.updateSize(x + x_gap * prev.getPrevDuration() / 1000);
			}

			g.setColor(c);
		}
	}

	/**
	 * The stop and caller ID items are inner classes because their toString reads the panel's
	 * messageSource.
	 */
	public class RingPatternStopItem extends RingItem {

		public RingPatternStopItem(int prevDuration) {
			super(prevDuration);
		}

		@Override
		public String toString() {
			return messageSource.getMessage("Ring_Pattern_Stop");
		}

		@Override
		public void drawRingItem(Graphics g, int x, int y, RingItem prev, RingPatternTestGraph panel) {
			Color c = g.getColor();
			// Draws nothing; it only widens the panel when needed.
			if (x + x_gap * prev.getPrevDuration() / 1000 > panel.getWidth()) {
				panel.updateSize(x + x_gap * prev.getPrevDuration() / 1000);
			}
			g.setColor(c);
		}

	}

	public class RingCIDItem extends RingItem {

		String name;
		String number;

		public RingCIDItem(int prevDuration, String name, String number) {
			super(prevDuration);
			this.name = name;
			this.number = number;
		}

		@Override
		public String toString() {
			// Splitting on '%' alternates literal text and token names; "%userName% %userNumber%"
			// becomes "", "userName", " ", "userNumber", which yields name + " " + number.
			String pattern = messageSource.getMessage("Ring_Pattern_CID"); // i.e. %userName% %userNumber%
			String[] parse = pattern.split("%");
			String ret = "";
			for (String str : parse) {
				if (str.equals("userName")) {
					str = name;
				} else if (str.equals("userNumber")) {
					str = number;
				}
				ret += str;
			}
			return ret;
		}

		public String getName() {
			return name;
		}

		public String getNumber() {
			return number;
		}

		@Override
		public void drawRingItem(Graphics g, int x, int y, RingItem prev, RingPatternTestGraph panel) {
		}
	}

	private void updateSize(int newSize) {
		// Keeps the current height and adds a 20-pixel margin; revalidate lets the scroll pane
		// pick up the new width.
		setPreferredSize(new Dimension(newSize + 20, (int) getPreferredSize().getHeight()));
		revalidate();
	}

	/**
	 * Standalone demo that shows the graph in a horizontally scrolling pane and feeds it a
	 * repeating pattern.
	 */
	public static void main(String[] args) {
		try {
			JFrame test = new JFrame();
			RingPatternTestGraph drawing = new RingPatternTestGraph();
			test.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			JScrollPane p = new JScrollPane(drawing);
			p.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			p.setPreferredSize(new Dimension(600, 200));
			test.add(p);
			test.pack();
			test.setVisible(true);
			drawing.runTest();
		} catch (InterruptedException ex) {
			Logger.getLogger(RingPatternTestGraph.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Loops forever with on 800 ms, off 400 ms, on 800 ms, off 4000 ms; wait releases the panel's
	 * monitor between entries so that paint can run.
	 */
	public synchronized void runTest() throws InterruptedException {
		addEntry(new RingPatternItem(true, 0));
		while (true) {
			wait(800);
			addEntry(new RingPatternItem(false, 800));
			wait(400);
			addEntry(new RingPatternItem(true, 400));
			wait(800);
			addEntry(new RingPatternItem(false, 800));
			wait(4000);
			addEntry(new RingPatternItem(true, 4000));
		}
	}

	/**
	 * A stop item is stored and drawn, and clearing is deferred to the next entry so the finished
	 * run stays visible.
	 */
	public synchronized void addEntry(RingItem item) {
		if (reset) {
			list.clear();
			reset = false;
		}
		list.add(item);
		repaint();
		if (item instanceof RingPatternStopItem) {
			reset = true;
		}
	}

	/**
	 * Unlike the deferred clear, this clears the list at once and shrinks the width back to 500.
	 */
	public synchronized void reset() {
		list.clear();
		reset = false;
		updateSize(500);
		repaint();
	}

	@Override
	public synchronized void paint(Graphics g) {
		super.paint(g);
		g.setColor(new Color(49, 95, 183));
		// The vertical axis runs from y 30 down to the baseline at height-40, and the horizontal
		// axis runs along that baseline to width-20.
		g.drawLine(offset, yoffset + 10, offset, getHeight() - yoffset - yoffset);
		g.drawLine(offset, getHeight() - yoffset - yoffset, getWidth() - yoffset, getHeight() - yoffset - yoffset);

		int length = getWidth() - yoffset;
		int count = 0;
		// Places a tick every 30 pixels, labelled 0, 1, 2... seconds, with each label centred
		// under its tick at height-20.
		for (int i = 0; i < length; i += x_gap) {
			g.drawLine(offset + i, getHeight() - yoffset - 2 - yoffset, offset + i, getHeight() - yoffset + 2 - yoffset);
			String text = "" + count++;
			int strLen = g.getFontMetrics().stringWidth(text);
			g.drawString(text, offset + i - strLen / 2, getHeight() - yoffset);
		}

		RingItem previous = null;
		// The first item only sets previous, so items A, B, C draw two intervals: A lasting B's
		// prevDuration and B lasting C's; the last item stays undrawn until another item arrives.
		int x = offset;
		int y = getHeight() - yoffset - yoffset;

		for (RingItem item : list) {
			if (previous != null) {
				previous.drawRingItem(g, x, y, item, this);
				x += x_gap * item.getPrevDuration() / 1000;
			}
			previous = item;
		}
	}

	@Override
	public void sequenceEvent(AsyncCommandEntry entry, String seqID, String seqEventData) {
		RingItem item = null;

		String[] parse = seqEventData.split("_");
		if (parse[0].equals("RINGPATTERNEVENT")) {
			if (parse.length == 5) {

				// Field 4, minus its PREVDURATION prefix, must be an integer number of
				// milliseconds, or Integer.parseInt throws.
				String duration = parse[4].substring("PREVDURATION".length());
				if (parse[3].equals("STATEON")) {
					item = new RingPatternItem(true, Integer.parseInt(duration));
				} else if (parse[3].equals("STATEOFF")) {
					item = new RingPatternItem(false, Integer.parseInt(duration));
				} else if (parse[3].equals("STATESTOPPED")) {
					item = new RingPatternStopItem(Integer.parseInt(duration));
				}
			}
			// unrecognised events must not put a null entry into the list drawn by paint
			if (item != null) {
				addEntry(item);
			}
		} else if (parse[0].equals("CIDEVENT")) {
			if (parse.length == 5) {
				// Fields 3 and 4 carry the caller name and number after their NAME and NUMBER
				// prefixes.
				String name = parse[3].substring("NAME".length());
				String number = parse[4].substring("NUMBER".length());
				item = new RingCIDItem(0, name, number);
			}
		}
	}

}
