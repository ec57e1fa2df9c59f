/*
 * Shows a reboot progress dialog that closes itself after REBOOT_TIMEOUT, unless a static flag
 * asks to skip the next one. showDialog consumes that flag. Otherwise onAboutToShow starts a timer
 * whose task closes the dialog, and that timer is cancelled once the show call returns.
 */
package com.welvotor.phoenix.application;

import com.welvotor.phoenix.common.ui.GenericProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

public class RebootProgressDialog extends GenericProgressDialog {

	/**
	 * 22 minutes in milliseconds: 1000 * 60 * 22 = 1,320,000.
	 */
	public static final int REBOOT_TIMEOUT = 1000 * 60 * 22;
	
	private static boolean ignoreNextReboot = false;
	
	private Timer timeoutTimer;
	
	public RebootProgressDialog() {
		super(null, "UpdateFW_RebootSystem", "SYSTEM_REBOOTING");
	}
	
	public static void ignoreNextReboot() {
		RebootProgressDialog.ignoreNextReboot = true;
	}
	
	public static void cancelIgnoreNextReboot() {
		RebootProgressDialog.ignoreNextReboot = false;
	}
	
	public static boolean isIgnoreNextReboot() {
		return ignoreNextReboot;
	}
	
	@Override
	protected void onAboutToShow() {
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				close();
			}			
		}, REBOOT_TIMEOUT);
	}
	
	@Override
	public void showDialog() {
		if(ignoreNextReboot) {
			ignoreNextReboot = false;
		} else {
			super.showDialog();
			if(timeoutTimer != null)
				timeoutTimer.cancel();
		}
	}
}
