package com.welvotor.phoenix.commands;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * A timed command used to start auto-discovery. The command times out after 20 seconds, at which point discovery is considered failed.
 * The command is disabled until the timer is stopped or times out.
 *
 */
public class RetryAutoDiscoveryCommand extends
		ImageCommand implements ActionListener{
	
	private Timer timer;
	
	public final static String DISCOVERY_STARTED = "DISCOVERY_STARTED";
	public final static String DISCOVERY_FAILED = "DISCOVERY_FAILED";

	public RetryAutoDiscoveryCommand() {
		super();
		// A 20000 ms timer that repeats by default; actionPerformed stops it so it fires only once
		// per start.
		timer = new Timer(20000, this);
	}


	@Override
	protected void doExecuteCommand() {
		startAutoDiscoveryTimer();
	}

	public void startAutoDiscoveryTimer(){
		// Disabled first so the command cannot be triggered again while discovery is pending.
		setEnabled(false);
		// restart resets any running countdown, so a repeated start gives a fresh 20 seconds.
		timer.restart();
		firePropertyChange(DISCOVERY_STARTED, null, null);
	}
	
	/**
	 * Callers stop this when discovery succeeds; otherwise the timeout fires DISCOVERY_FAILED.
	 */
	public void stopAutoDiscoveryTimer(){
		setEnabled(true);
		timer.stop();
	}

	@Override
	public void actionPerformed(ActionEvent e) {		
		//if we timeout set the command back to being enabled and stop the discovery timer
		
		stopAutoDiscoveryTimer();
		firePropertyChange(DISCOVERY_FAILED, null, null);
	}

}
