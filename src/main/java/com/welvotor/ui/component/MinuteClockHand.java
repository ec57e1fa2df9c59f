/*
 * Draws a dark red minute hand as a line from centre to end, plus a filled kite from the tail
 * through two side points beside the centre to the end.
 */
package com.welvotor.ui.component;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

class MinuteClockHand extends ClockHand
{
    
    public MinuteClockHand (Point centre, Point end, Point tail)
    {
        super(centre, end, tail);
    }

    public void paintHand(Graphics g)
    {
        double dx = end.getX() - centre.getX(),
               dy = end.getY() - centre.getY();
        g.setColor(new Color(80, 0, 0));      // dark red
        Point l, r, cross = new Point(centre);

        // Side points sit perpendicular to the hand, a twentieth of its length from the centre;
        // dx=100, dy=0 puts them 5 pixels above and below.
        l = new Point((int)(cross.getX() + (dy/20.0)),
                      (int) (cross.getY() - (dx/20.0)));
        r = new Point((int) (cross.getX() - (dy/20.0)),
                      (int) (cross.getY() + (dx/20.0)));

        g.drawLine((int) centre.getX(), (int) centre.getY(),
                   (int) end.getX(), (int) end.getY());
        int[] xp = {(int) tail.getX(), (int) l.getX(), (int) end.getX(),
                (int) r.getX(), (int) tail.getX()};
        int[] yp = {(int) tail.getY(), (int) l.getY(), (int) end.getY(),
                (int) r.getY(), (int) tail.getY()};
        g.fillPolygon(xp, yp, 5);
    }
}
