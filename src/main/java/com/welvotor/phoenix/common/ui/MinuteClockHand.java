/*
 * Paints a minute hand in dark red: a line from the centre to the tip, plus a filled quadrilateral
 * through the tail, two side points at the centre, and the tip.
 */
package com.welvotor.phoenix.common.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

class MinuteClockHand extends ClockHand {
	public MinuteClockHand(Point centre, Point end, Point tail) {
		super(centre, end, tail);
	}

	@Override
	public void paintHand(Graphics g) {
		double len = Math.sqrt(Math.pow(centre.getX() - end.getX(), 2) + Math.pow(centre.getY() - end.getY(), 2));
		double dx = end.getX()-centre.getX();
		double dy = end.getY()-centre.getY();
		g.setColor(new Color(80,0,0));
		Point cross = new Point(centre);
		// The side points sit perpendicular to the hand at one twentieth of its length. For a hand
		// pointing straight up 100 px (dx 0, dy -100), l is 5 px left of the centre and r is 5 px
		// right.
		Point l = new Point((int)(cross.getX()+dy/20),(int)(cross.getY()-dx/20));
		Point r = new Point((int)(cross.getX()-dy/20),(int)(cross.getY()+dx/20));

		g.drawLine((int)centre.getX(), (int)centre.getY(), (int)end.getX(), (int)end.getY());
		int[] xp = {(int)tail.getX(),(int)l.getX(),(int)end.getX(),(int)r.getX(),(int)tail.getX()};
		int[] yp = {(int)tail.getY(),(int)l.getY(),(int)end.getY(),(int)r.getY(),(int)tail.getY()};
		g.fillPolygon(xp,yp,5);
	}
}
