/*
 * Text log of a ring pattern test, fed by asynchronous sequence events. sequenceEvent splits each
 * event string on underscores and turns ring state changes, caller ID events and timeouts into
 * localized lines. It remembers the last ring state so that each new line can report how long the
 * previous state lasted.
 */
package com.welvotor.ui.commands.ringPatternTest;

import com.welvotor.data.impl.AsyncCommandEntry;
import com.welvotor.data.impl.AsyncSequenceObserver;

import java.awt.Color;

import javax.swing.JTextArea;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class RingPatternTestDetails extends JTextArea implements AsyncSequenceObserver {

	private MessageSourceAccessor messageSource;

	/**
	 * Holds the state token from the previous RINGPATTERNEVENT, such as STATEON; it is null until
	 * the first event arrives.
	 */
	private String previousState = null;

	public RingPatternTestDetails() {
		super();
		messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(
				MessageSourceAccessor.class);
		setEditable(false);
		setBackground(Color.WHITE);
	}

	@Override
	public void sequenceEvent(AsyncCommandEntry entry, String seqID, String seqEventData) {

		// Events are expected to have five underscore-separated fields, and other lengths are
		// ignored; for example RINGPATTERNEVENT_a_b_STATEOFF_PREVDURATION800 gives state STATEOFF
		// and duration "800".
		String[] parse = seqEventData.split("_");

		if (parse[0].equals("RINGPATTERNEVENT")) {
			if (parse.length == 5) {

				// The duration belongs to the state before this event, so it is reported against
				// previousState, not against parse[3].
				String duration = parse[4].substring("PREVDURATION".length());

				if (previousState != null) {
					if (previousState.equals("STATEON")) {
						append(messageSource.getMessage("RingPatternTestDetails.Ring_On", new Object[] { duration }));
					} else if (previousState.equals("STATEOFF")) {
						append(messageSource.getMessage("RingPatternTestDetails.Ring_Off", new Object[] { duration }));
					}
				}

				// A STATESTOPPED event adds a stop line after the final duration line.
				if (parse[3].equals("STATESTOPPED")) {
					append(messageSource.getMessage("RingPatternTestDetails.Stop"));
				}

				previousState = parse[3];

			}
		} else if (parse[0].equals("CIDEVENT")) {
			if (parse.length == 5) {
				// The NAME and NUMBER prefixes are stripped from fields 3 and 4.
				String name = parse[3].substring("NAME".length());
				String number = parse[4].substring("NUMBER".length());
				append(messageSource.getMessage("RingPatternTestDetails.CID", new Object[] { name, number }));
			}
		} else if ("TIMEOUT".equalsIgnoreCase(seqEventData.trim())) {
			append(messageSource.getMessage("RingPatternTestDetails.Stop"));
		}

	}

	@Override
	public void append(String str) {
		// Each message goes on its own line, and the caret moves to the end so the view follows
		// the newest line.
		super.append(str + "\n");
		setCaretPosition(getText().length());
	}

	/**
	 * Clears only the text; previousState keeps its last value.
	 */
	public void reset() {
		setText("");
	}
}
