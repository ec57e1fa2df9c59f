/*
 * Runs a 20-second discovery window: executing disables the command, restarts the timer and
 * announces DISCOVERY_STARTED. If stopAutoDiscoveryTimer is not called first, the timer's tick
 * re-enables the command and announces DISCOVERY_FAILED.
 */
package com.welvotor.ui.commands;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class RetryAutoDiscoveryCommand extends ImageCommand implements
		ActionListener {

	private Timer timer = new Timer(20000, this);
	
	public static final String DISCOVERY_STARTED = "DISCOVERY_STARTED";
	public static final String DISCOVERY_FAILED = "DISCOVERY_FAILED";

	@Override
	protected void doExecuteCommand() {
		startAutoDiscoveryTimer();
	}

	public void startAutoDiscoveryTimer() {
		setEnabled(false);
		timer.restart();
		firePropertyChange(DISCOVERY_STARTED, null, null);
	}

	public void stopAutoDiscoveryTimer() {
		setEnabled(true);
		timer.stop();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Stopping here keeps the repeating Swing timer from firing again.
		stopAutoDiscoveryTimer();
		
		// notify listeners
		firePropertyChange(DISCOVERY_FAILED, null, null);
	}
}
