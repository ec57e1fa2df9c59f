/*
 * Second hand of a clock face, drawn as a single grey line from the centre to the end point; the
 * tail point is passed to the superclass but not drawn.
 */
package com.welvotor.phoenix.common.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

class SecondClockHand extends ClockHand {
	public SecondClockHand(Point centre, Point end, Point tail) {
		super(centre, end, tail);
	}
	 @Override
	 public void paintHand(Graphics g) {
         g.setColor(Color.GRAY);
         g.drawLine((int)centre.getX(), (int)centre.getY(), (int)end.getX(), (int)end.getY());
  }
}
