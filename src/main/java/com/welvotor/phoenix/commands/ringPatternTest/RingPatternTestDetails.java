/*
 * Writes a readable log of ring test events into a text area as an asynchronous command reports
 * them. A ring pattern event names the new state and how long the previous state lasted, so the
 * class remembers the last state in order to label that duration. Caller ID events and a timeout
 * each add their own line, with all text taken from the message source.
 */
package com.welvotor.phoenix.commands.ringPatternTest;

import com.welvotor.phoenix.data.impl.AsyncCommandEntry;
import com.welvotor.phoenix.data.impl.AsyncSequenceObserver;

import javax.swing.JTextArea;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class RingPatternTestDetails extends JTextArea implements AsyncSequenceObserver {

	private MessageSourceAccessor messageSource;
	/**
	 * Stays null until the first ring pattern event, so that event only records its state and
	 * writes no duration line.
	 */
	private String previousState = null;

	public RingPatternTestDetails() {
		super();
		messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(
		    MessageSourceAccessor.class);
	}

	public void sequenceEvent(AsyncCommandEntry entry, String seqID, String seqEventData) {
		String[] parse = seqEventData.split("_");

		if (parse[0].equals("RINGPATTERNEVENT")) {
			if (parse.length == 5) {
				// For example, a last field of "PREVDURATION800" gives "800", the length of the
				// state now ending: after STATEON, a STATEOFF event carrying it writes the Ring_On
				// line with 800.
				String duration = parse[4].substring("PREVDURATION".length());
				if (previousState != null) {
					if (previousState.equals("STATEON"))
						append(this.messageSource.getMessage("RingPatternTestDetails.Ring_On", new Object[] { duration }));
					else if (previousState.equals("STATEOFF"))
						append(this.messageSource.getMessage("RingPatternTestDetails.Ring_Off", new Object[] { duration }));
				}
				if (parse[3].equals("STATESTOPPED"))
					append(this.messageSource.getMessage("RingPatternTestDetails.Stop"));

				previousState = parse[3];
			}
		} else if (parse[0].equals("CIDEVENT")) {
			if (parse.length == 5) {
				String name = parse[3].substring("NAME".length());
				String number = parse[4].substring("NUMBER".length());

				append(this.messageSource.getMessage("RingPatternTestDetails.CID", new Object[] { name, number }));
			}
		} else if ("TIMEOUT".equalsIgnoreCase(seqEventData.trim())) {
			append(this.messageSource.getMessage("RingPatternTestDetails.Stop"));
		}

	}

	/**
	 * Overrides JTextArea.append so each message gets its own line and the caret moves to the end,
	 * keeping the newest line in view.
	 */
	public void append(String str) {
		super.append(str + "\n");
		setCaretPosition(getText().length());
	}

	public void reset() {
		setText("");
	}

}
