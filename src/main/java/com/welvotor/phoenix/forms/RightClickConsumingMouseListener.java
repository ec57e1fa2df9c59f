/*
 * Wraps another MouseListener and passes on only events whose button is BUTTON1; any other event,
 * including one reporting NOBUTTON, is consumed instead of forwarded.
 */
package com.welvotor.phoenix.forms;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class RightClickConsumingMouseListener implements MouseListener {

	RightClickConsumingMouseListener(MouseListener listener) {
		mouseListener = listener;
	}

	public void mouseClicked(MouseEvent evt) {
		if (evt.getButton() != MouseEvent.BUTTON1) {
			evt.consume();
		} else {
			mouseListener.mouseClicked(evt);
		}
	}

	public void mouseEntered(MouseEvent evt) {
		// Entered and exited events get the same button test, so they reach the wrapped listener
		// only when getButton reports BUTTON1.
		if (evt.getButton() != MouseEvent.BUTTON1) {
			evt.consume();
		} else {
			mouseListener.mouseEntered(evt);
		}
	}

	public void mouseExited(MouseEvent evt) {
		if (evt.getButton() != MouseEvent.BUTTON1) {
			evt.consume();
		} else {
			mouseListener.mouseExited(evt);
		}
	}

	public void mousePressed(MouseEvent evt) {
		if (evt.getButton() != MouseEvent.BUTTON1) {
			evt.consume();
		} else {
			mouseListener.mousePressed(evt);
		}
	}

	public void mouseReleased(MouseEvent evt) {
		if (evt.getButton() != MouseEvent.BUTTON1) {
			evt.consume();
		} else {
			mouseListener.mouseReleased(evt);
		}
	}

	private final MouseListener mouseListener;	
}
