/*
 * Abstract base for a clock hand: it holds its centre, end and tail points, and subclasses paint
 * it.
 */
package com.welvotor.phoenix.common.ui;

import java.awt.Graphics;
import java.awt.Point;

abstract class ClockHand {
    Point centre;
    Point end;
    Point tail;

    public ClockHand(Point centre, Point end, Point tail) {
        this.centre = centre;
        this.end = end;
        this.tail = tail;
    }

    public abstract void paintHand(Graphics g);
}
