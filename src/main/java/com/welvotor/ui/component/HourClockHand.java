package com.welvotor.ui.component;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

class HourClockHand extends ClockHand
                    {

    /** Instantiate an hour-Hand
     * @param c Point of the center of the Clock
     * @param e Point of the end of the Hand
     * @param t Point of the tail of the Hand
     */
    public HourClockHand(Point c, Point e, Point t)
                    {
        super(c,e,t);
    }

    /** Implementation of ClockHand's paintHand method
     *
     * @param g Graphics  to paint on
     */
    public void paintHand(Graphics g)
    {
        double deltaX = end.getX() - centre.getX();
        double deltaY = end.getY() - centre.getY();
        g.setColor(new Color(0,0,127));

        Point cross = new Point(centre);
        // l and r are the hand vector scaled to a tenth and rotated 90 degrees, giving the hand
        // its width. Example: end 50 px right of centre gives deltaX 50, so l = centre + (0, -5)
        // and r = centre + (0, 5).
        Point l = new Point((int)(cross.getX()+(deltaY/  10)), (int)(cross.getY()-(deltaX / 10)));
        Point r = new Point((int)(cross.getX()-(deltaY / 10)), (int)(cross.getY()+(deltaX / 10)));

        g.drawLine((int)centre.getX(), (int)centre.getY(), (int)end.getX(), (int)end.getY());

        // tail, l, end, r, and back to tail outline a diamond; the repeated fifth point closes it.
        final int[] xp = new int[]{(int)tail.getX(), (int)l.getX(), (int)end.getX(), (int)r.getX(), (int)tail.getX()};
        final int[] yp = new int[]{(int)tail.getY(), (int)l.getY(), (int)end.getY(), (int)r.getY(), (int)tail.getY()};

        g.fillPolygon(xp, yp, 5);
    }

}
