/*
 * Draws an analog clock for a Calendar on a transparent panel: hour, minute and second hands, a
 * centre dot, 60 small minute dots and 12 larger hour dots. Each paint recomputes radius and
 * centre from the panel's current size, then maps the time onto points with toLocation.
 * updateTime(Date) changes the shared calendar in place, while updateTime(Calendar) and
 * updateTimeZone swap or adjust it; all three repaint.
 */
package com.welvotor.phoenix.common.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JPanel;

public class PhoenixAnalogClock extends JPanel {
	Calendar time;
	Point centre;
	int radius;
	private static final int borderSize = 25;
	
	public PhoenixAnalogClock(Calendar time, int radius) {
		super();
		
		this.time = time;
		this.radius = radius;
		
		// The preferred size leaves the 25 px border on each side. A radius of 100 gives 250 by
		// 250 with the centre at 125,125.
		this.setPreferredSize(new Dimension(50+radius*2,50+radius*2));
		centre = new Point((int)this.getPreferredSize().getWidth()/2,(int)this.getPreferredSize().getHeight()/2); 
		this.setOpaque(false);
	}
	
	public void setRadius(int radius) {
		if (radius != this.radius) {
			this.radius = radius;
		}
		// The centre is recomputed on every call, so a resize that leaves the radius the same
		// still moves it.
		centre = new Point(this.getWidth() / 2, this.getHeight() / 2);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		
		// Radius is half the shorter side minus the border. A 300 by 200 panel gives 200 / 2 - 25
		// = 75.
		setRadius(((this.getWidth() > this.getHeight()) ? this.getHeight() : this.getWidth()) / 2 - borderSize);
		
		int sec = time.get(Calendar.SECOND);
		int min = time.get(Calendar.MINUTE);
		int hour = time.get(Calendar.HOUR_OF_DAY);
		Point s = toLocation(sec, 60, centre, (int) (radius * 0.9));
		// Tails point the opposite way: half a turn away, i.e. 30 seconds, 30 minutes or 6 hours.
		Point st = toLocation((sec + 30) % 60, 60, centre, (int) (radius * 0.2));
		// The minute hand is placed by seconds into the hour, so it moves between minutes. At
		// 12:15:30 it is at 930 of 3600, just past a quarter turn.
		Point m = toLocation(min * 60 + sec, 3600, centre, (int) (radius * 0.8));
		Point mt = toLocation((min + 30) % 60 * 60 + sec, 3600, centre, (int) (radius * 0.15));
		// The hour hand uses seconds into a 12-hour turn. At 15:00:00, hour % 12 gives 3, so 10800
		// of 43200 is a quarter turn, pointing at three.
		Point h = toLocation((hour % 12) * 60 * 60 + min * 60 + sec, 43200, centre, (int) (radius * 0.5));
		Point ht = toLocation(((hour + 6) % 12) * 60 * 60 + min * 60 + sec, 43200, centre, (int) (radius * 0.1));

		ClockHand hh = new HourClockHand(centre, h, ht);
		hh.paintHand(g);
		ClockHand hm = new MinuteClockHand(centre, m, mt);
		hm.paintHand(g);
		ClockHand hs = new SecondClockHand(centre, s, st);
		hs.paintHand(g);
		
		// The centre dot is drawn after the hands so it covers the point where they meet.
		g.setColor(Color.BLACK);
		g.fillOval((int)centre.getX() - 4, (int)centre.getY() - 4, 8, 8);
		
		g.setColor(Color.gray);
		for (int i = 0; i < 60; i++) {
			Point p = toLocation(i % 60, 60, centre, radius);
			g.fillOval((int)p.getX() - 1, (int)p.getY() - 1, 2, 2);
		}	
		
		g.setColor(new Color(95, 95, 0));
		for (int i = 0; i < 12; i++) {
			Point p = toLocation(i * 3600, 43200, centre, radius);
			g.fillOval((int)p.getX() - 3, (int)p.getY() - 3, 6, 6);
		}
	}
	
	public void updateTime(Date date) {
		time.setTime(date);
		repaint();
	}

	public void updateTime(Calendar time) {
		this.time = time;
		repaint();
	}

	public void updateTimeZone(TimeZone timeZone) {
		time.setTimeZone(timeZone);
		repaint();
	}

	// maps val out of total onto a point on the circle, clockwise from twelve o'clock
	private static Point toLocation(int val, int total, Point centre, int scale) {
		// Angle is val / total of a full turn; x adds the sine and y subtracts the cosine because
		// screen y grows downward. For val 15 of 60, sin is 1 and cos is 0, giving centre x +
		// scale at centre y, the three o'clock position.
		return new Point((int)(Math.round(Math.sin(((double)val/(double)total)*2*Math.PI)*scale)+(int)centre.getX()),(int)(centre.getY()-Math.round(Math.cos(((double)val/(double)total)*2*Math.PI)*scale)));
	}
}
