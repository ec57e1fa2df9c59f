package com.welvotor.ui.component;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Base for clock hands. It keeps the centre, end and tail points it is given, as references, not
 * copies.
 */
abstract class ClockHand
                    {

    Point centre, end, tail;

    /** Instantiate a Hand representation
    */
    public ClockHand(Point c, Point e, Point t)
                    {
        this.centre = c;
        this.end = e;
        this.tail = t;
    }

    /** Abstract paint method, the layer implementing this class
    *   should overwrite this method to paint it's hand
    *
    * @param g Graphics to paint the hand on
    */
    public abstract void paintHand(Graphics g);

}
