/*
 * Wraps a MouseListener and forwards an event to it only when getButton reports BUTTON1; any other
 * event is consumed and dropped, so right and middle clicks never reach the wrapped listener.
 */
package com.welvotor.ui.form;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class RightClickConsumingMouseListener implements MouseListener {
	private final MouseListener mouseListener;

	RightClickConsumingMouseListener(MouseListener listener) {
		this.mouseListener = listener;
	}

	public void mouseClicked(MouseEvent evt) {
		if (evt.getButton() != MouseEvent.BUTTON1) {
			evt.consume();
		} else {
			mouseListener.mouseClicked(evt);
		}
	}

	public void mouseEntered(MouseEvent evt) {
		// Enter and exit events that carry no button fail this test too and are consumed.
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
}
