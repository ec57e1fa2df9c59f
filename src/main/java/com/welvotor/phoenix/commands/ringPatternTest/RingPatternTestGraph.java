/*
 * Draws a ring pattern as a timeline: green blocks for ring-on spans and gaps for ring-off spans,
 * over an x axis that gets one label per 1000 duration units (30 pixels). Items arrive through
 * addEntry, either from the test command's sequence events or from the runTest demo loop. Paint
 * draws each item using the duration carried by the item after it, so the newest item appears only
 * once another follows. The panel widens itself during painting when a span runs past its width,
 * and a stop item makes the next added item clear the list first.
 */
package com.welvotor.phoenix.commands.ringPatternTest;

import com.welvotor.phoenix.data.impl.AsyncCommandEntry;
import com.welvotor.phoenix.data.impl.AsyncSequenceObserver;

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

	private MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(
	    MessageSourceAccessor.class);
	/**
	 * Guarded by the panel's monitor: addEntry, reset and paint are synchronized, so the list
	 * never changes during a paint.
	 */
	private ArrayList<RingItem> list = new ArrayList<RingItem>();
	private static final int offset = 10;
	private static final int yoffset = 20;
	private static final int x_gap = 30;
	private static final int y_gap = 100;

	/**
	 * Set after a stop item is added, so the stop stays on screen until the next item arrives and
	 * clears the old run.
	 */
	private boolean reset;

	public RingPatternTestGraph() {
		super();
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(500, y_gap + 40));
	}

	public static abstract class RingItem {
		
		/**
		 * The duration from the previous Ring item to this one.
		 */
		protected int prevDuration;

		/**
		 * The prev argument is the item that follows this one in the list, and its duration gives
		 * the width of this item's span starting at x on baseline y.
		 */
		public abstract void drawRingItem(Graphics g, int x, int y, RingItem prev, RingPatternTestGraph panel);

		public RingItem(int previousDuration){
			this.prevDuration = previousDuration;
		}
		
		public int getPrevDuration() {
			return this.prevDuration;
		}
		
	}

	public static class RingPatternItem extends RingItem {
		boolean state;

		public RingPatternItem(boolean state,int previousDuration) {
			super(previousDuration);
			this.state = state;
		}

		public String toString() {
			if (prevDuration > 0)
				return "Ring " + (state ? "ON" : "OFF") + " Delta Time: " + prevDuration;
			else
				return "Ring " + (state ? "ON" : "OFF");
		}

		public boolean getState() {
			return this.state;
		}

		private static final Color startGradient = new Color(000, 248, 000);
		private static final Color endGradient = new Color(000, 127, 000);

		public void drawRingItem(Graphics g, int x, int y, RingItem prev, RingPatternTestGraph panel) {
			Color c = g.getColor();

			if (state) {
				g.setColor(new Color(000, 127, 000));

				Graphics2D g2d = (Graphics2D) g;
				// The block runs from y - 80 down to y, and its width is 30 pixels per 1000
				// duration units; for example, 800 gives 30 * 800 / 1000 = 24 pixels with integer
				// division.
				Shape shape = new Rectangle(x, y + yoffset - y_gap, x_gap * prev.getPrevDuration() / 1000, 80);

				// The gradient runs from bright to dark green between panel y 0 and y 100,
				// whatever the block's position.
				Paint paint = new GradientPaint(0, 0, startGradient, 0, y_gap, endGradient);

				g2d.setPaint(paint);
				g2d.fill(shape);
			}

			// When the span ends past the current width, the panel grows so its scroll pane can
			// reach it.
			if (x + x_gap * prev.getPrevDuration() / 1000 > panel.getWidth())
				panel.updateSize(x + x_gap * prev.getPrevDuration() / 1000);

			g.setColor(c);
		}
	}

	public class RingCIDItem extends RingItem {
		String name;
		String number;

		public RingCIDItem(int previousDuration,String name, String number) {
			super(previousDuration);
			this.name = name;
			this.number = number;
		}

		public String toString() {
			String tmp = messageSource.getMessage("Ring_Pattern_CID");
			// Segments between % signs that equal userName or userNumber are replaced; for
			// example, "Caller %userName% %userNumber%" splits into "Caller ", "userName", " ",
			// "userNumber" and becomes "Caller " + name + " " + number.
			String[] parse = tmp.split("%");

			String ret = "";
			for (String str : parse) {
				if (str.equals("userName"))
					str = this.name;
				else if (str.equals("userNumber"))
					str = this.number;

				ret += str;
			}
			return ret;
		}

		public String getName() {
			return this.name;
		}

		public String getNumber() {
			return this.number;
		}

		public void drawRingItem(Graphics g, int x, int y, RingItem prev, RingPatternTestGraph panel) {
		}
	}

	public class RingPatternStopItem extends RingItem {
		public RingPatternStopItem(int previousDuration) {
			super(previousDuration);
		}

		public String toString() {
			return RingPatternTestGraph.this.messageSource.getMessage("Ring_Pattern_Stop");
		}

		public void drawRingItem(Graphics g, int x, int y, RingItem prev, RingPatternTestGraph panel) {
			Color c = g.getColor();
			if (x + x_gap * prev.getPrevDuration() / 1000 > panel.getWidth())
				panel.updateSize(x + x_gap * prev.getPrevDuration() / 1000);
			g.setColor(c);
		}

	}

	private void updateSize(int newSize) {
		// Keeps the height and adds a 20 pixel margin to the width; revalidate lets an enclosing
		// scroll pane pick up the new size.
		setPreferredSize(new Dimension(newSize + 20, (int) getPreferredSize().getHeight()));
		this.revalidate();
	}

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
	 * Loops until interrupted, adding an on/off pattern of 800, 400, 800 and 4000 duration units.
	 * Each wait releases the monitor during its pause, so paint can run in the meantime.
	 */
	public synchronized void runTest() throws InterruptedException {
		addEntry(new RingPatternItem(true,0));
		while (true) {
			this.wait(800);
			addEntry(new RingPatternItem(false,800));
			this.wait(400);
			addEntry(new RingPatternItem(true,400));
			this.wait(800);
			addEntry(new RingPatternItem(false,800));
			this.wait(4000);
			addEntry(new RingPatternItem(true,4000));
		}
	}

	public synchronized void addEntry(RingItem item) {
		if (this.reset) {
			this.list.clear();
			this.reset = false;
		}

		this.list.add(item);
		this.repaint();

		if (item instanceof RingPatternStopItem)
			this.reset = true;
	}

	public synchronized void reset() {
		this.list.clear();
		this.reset = false;
		// Returns the preferred width to the 500 set in the constructor, undoing any growth from
		// the last run.
		this.updateSize(500);
		this.repaint();
	}

	public synchronized void paint(Graphics g) {
		super.paint(g);

		int x = offset;

		g.setColor(new Color(49, 95, 183));
		// Draw the Main Line
		g.drawLine(x, yoffset + 10, x, getHeight() - yoffset - 20);

		// DRaw the X-Axis Line
		g.drawLine(x, getHeight() - yoffset - 20, getWidth() - yoffset, getHeight() - yoffset - 20);
		// Ticks fall every 30 pixels up to 20 pixels short of the right edge, labelled 0, 1, 2 and
		// so on.
		int max = getWidth() - yoffset;

		int count = 0;
		for (int i = 0; i < max; i += x_gap) {
			g.drawLine(x + i, getHeight() - yoffset - 2 - 20, x + i, getHeight() - yoffset + 2 - 20);

			// Draw the text

			String text = "" + count++;
			int strLen = g.getFontMetrics().stringWidth(text);
			g.drawString(text, x + i - strLen / 2, getHeight() - yoffset);
		}

		RingItem previous = null;
		x = offset;
		int y = getHeight() - yoffset - 20;

		for (RingItem item : list) {
			if (previous != null) {
				// Each earlier item is drawn with the current one, whose prevDuration also moves x
				// to the start of the next span.
				previous.drawRingItem(g, x, y, item, this);
				x += x_gap * item.getPrevDuration() / 1000;
			}
			previous = item;
		}
	}

	public void sequenceEvent(AsyncCommandEntry entry, String seqID, String seqEventData) {
		RingItem item = null;
		// A ring pattern event must split on underscores into five fields: field 3 is the state
		// and field 4 is PREVDURATION followed by an integer, so PREVDURATION800 gives 800. Any
		// other state or field count adds nothing.
		String[] parse = seqEventData.split("_");

		if (parse[0].equals("RINGPATTERNEVENT")) {
			if (parse.length == 5) {
				String duration = parse[4].substring("PREVDURATION".length());
				if (parse[3].equals("STATEON"))
					item = new RingPatternItem(true,Integer.parseInt(duration));
				else if (parse[3].equals("STATEOFF"))
					item = new RingPatternItem(false,Integer.parseInt(duration));
				else if (parse[3].equals("STATESTOPPED"))
					item = new RingPatternStopItem(Integer.parseInt(duration));
			}
			if (item != null)
				this.addEntry(item);
		} else if (parse[0].equals("CIDEVENT")) {
			if (parse.length == 5) {
				String name = parse[3].substring("NAME".length());
				String number = parse[4].substring("NUMBER".length());
				item = new RingCIDItem(0,name, number);
			}
		}
	}

}
