/*
 * Paints an hour hand as a dark blue line from centre to end, plus a filled four-sided shape
 * through tail, a left side point, end and a right side point.
 */
package com.welvotor.phoenix.common.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

class HourClockHand extends ClockHand {
	public HourClockHand(final Point centre, final Point end, final Point tail) {
		super(centre, end, tail);
	}

	@Override
	public void paintHand(final Graphics g) {
		double length = Math.sqrt(Math.pow(centre.getX() - end.getX(), 2) + Math.pow(centre.getY() - end.getY(), 2));
		double dx = end.getX() - centre.getX();
		double dy = end.getY() - centre.getY();
		g.setColor(new Color(0, 0, 127));
		// l and r lie on either side of the centre, perpendicular to the hand at a tenth of its
		// length. For example, centre (50,50) and end (50,10) give dx 0 and dy -40, so l is
		// (46,50) and r is (54,50).
		Point cross = new Point(centre);
		Point l = new Point((int) (cross.getX() + dy / 10), (int) (cross.getY() - dx / 10));
		Point r = new Point((int) (cross.getX() - dy / 10), (int) (cross.getY() + dx / 10));
		g.drawLine((int) (centre.getX()), (int) (centre.getY()), (int) (end.getX()), (int) (end.getY()));
		int[] xp = new int[] { (int) (tail.getX()), (int) (l.getX()), (int) (end.getX()), (int) (r.getX()),
				(int) (tail.getX()) };
		int[] yp = new int[] { (int) (tail.getY()), (int) (l.getY()), (int) (end.getY()), (int) (r.getY()),
				(int) (tail.getY()) };
		g.fillPolygon(xp, yp, 5);
	}
}
