package com.welvotor.ui.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JPanel;

/**
 * An analog clock that is bound to a Calendar object. If it does not receive updates, then it will not update itself.
 * 
 */
public class PhoenixAnalogClock extends JPanel {
	private Calendar time;
	private Point centre;
	private int radius;

	private static final int borderSize = 25;

	public PhoenixAnalogClock(Calendar time, int radius) {
		this.time = time;
		this.radius = radius;

		// Each side is the diameter plus a border on both sides; radius 50 gives 25*2 + 100 = 150
		// pixels.
		setPreferredSize(new Dimension(PhoenixAnalogClock.borderSize * 2 + (radius * 2), PhoenixAnalogClock.borderSize * 2 + (radius * 2)));
		centre = new Point((int) this.getPreferredSize().getWidth() / 2, (int) this.getPreferredSize().getHeight() / 2);
		// overwrites the clock.
		setOpaque(false);
	}

	/**
	 * Sets the radius of the clock, and updates the centre.
	 * 
	 * @param radius
	 */
	public void setRadius(int radius) {
		if (radius != this.radius) {
			this.radius = radius;
		}
		// The centre comes from the current size, not the preferred size, so it follows the
		// panel once it is laid out, also when the radius stays the same.
		centre = new Point(getWidth() / 2, getHeight() / 2);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		// resizing of the frame triggers a paint. :-)
		setRadius(((getWidth() > getHeight()) ? getHeight() : getWidth()) / 2 - PhoenixAnalogClock.borderSize);

		int sec = time.get(Calendar.SECOND);
		int min = time.get(Calendar.MINUTE);
		int hour = time.get(Calendar.HOUR_OF_DAY);

		// second tail = end of second
		Point s = toLocation(sec, 60, centre, (int) (radius * 0.9));
		// Adding 30 of 60 seconds puts the tail half a turn from the hand tip.
		Point st = toLocation((sec + 30) % 60, 60, centre, (int) (radius * 0.2));

		// minute tail = end of minute
		Point m = toLocation((min * 60) + sec, 3600, centre, (int) (radius * 0.8));
		// The tail points opposite the minute hand: adding 30 minutes is half a turn of 3600
		// seconds, and seconds keep it in step with the hand.
		Point mt = toLocation(((min + 30) % 60 * 60) + sec, 3600, centre, (int) (radius * 0.15));

		// hour tail = the end of hour
		Point h = toLocation((hour % 12 * 60 * 60) + (min * 60) + sec, 43200, centre, (int) (radius * 0.5));
		// Adding 6 hours is half of the 12-hour turn, so the tail sits opposite the hour hand;
		// 43200 is 12 hours in seconds.
		Point ht = toLocation(((hour + 6) % 12 * 60 * 60) + (min * 60) + sec, 43200, centre, (int) (radius * 0.1));

		// Hands are drawn hour first and second last, so the second hand lies on top of the
		// others.
		new HourClockHand(centre, h, ht).paintHand(g);
		new MinuteClockHand(centre, m, mt).paintHand(g);
		new SecondClockHand(centre, s, st).paintHand(g);

		// draw a black dot over the centre, this covers the tails.
		g.setColor(Color.BLACK);
		// The 8-pixel dot is offset by 4 so that it is centred on the centre point.
		g.fillOval((int) centre.getX() - 4, (int) centre.getY() - 4, 8, 8);

		g.setColor(Color.GRAY);
		// draw the seconds dot
		for (int i = 0; i < 60; i++) {
			Point p = toLocation(i % 60, 60, centre, radius);
			g.fillOval((int) p.getX() - 1, (int) p.getY() - 1, 2, 2);
		}

		// draw the hours dot
		g.setColor(new Color(95, 95, 0));
		for (int i = 0; i < 12; i++) {
			// One dot per hour: i hours in seconds out of the 43200 seconds of a 12-hour face.
			Point p = toLocation(i * 60 * 60, 60 * 60 * 12, centre, radius);
			g.fillOval((int) p.getX() - 3, (int) p.getY() - 3, 6, 6);
		}
	}

	/**
	 * Updates the time display with new time.
	 * 
	 * @param date
	 */
	public void updateTime(Date date) {
		// The bound Calendar is changed in place, so any other holder of that object also sees the
		// new time.
		time.setTime(date);
		repaint();
	}

	public void updateTime(Calendar time) {
		this.time = time;
		repaint();
	}

	/**
	 * Updates the target time zone, and repaints the clock instantly.
	 * 
	 * @param timeZone
	 */
	public void updateTimeZone(TimeZone timeZone) {
		// The zone is set on the bound Calendar, which changes the fields read in paint without
		// changing the instant.
		time.setTimeZone(timeZone);
		repaint();
	}

	/**
	 * Converts an integer value and total value into a point on the graph relative to centre with specified size.
	 * 
	 * @param val
	 * @param total
	 * @param centre
	 * @param scale
	 * @return
	 */
	private static Point toLocation(int val, int total, Point centre, int scale) {
		// Maps val/total of a full turn to a point, with zero at twelve o'clock and clockwise
		// growth; y is subtracted because screen y grows downward. For val 15 of 60, sin gives 1
		// and cos gives 0, so the point is scale pixels right of centre.
		return new Point((int) (Math.round(Math.sin((double) val / total * 2 * Math.PI) * scale) + centre.getX()), (int) (centre.getY() - Math.round(Math
				.cos((double) val / total * 2 * Math.PI) * scale)));
	}
}
