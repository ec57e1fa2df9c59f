/*
 * Shows a progress dialog during a system reboot and, when it is closed, waits for previously
 * active units to come back before really closing. The MAC addresses of active units are captured
 * in shared static state before the reboot; a timer closes the dialog after REBOOT_TIMEOUT. The
 * first close starts a polling thread that compares the current count of active units with the
 * captured count; when it finishes it clears the captured set and calls close again, which then
 * reports missing units if needed and closes for real.
 */
package com.welvotor.ui.dialog;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class RebootProgressDialog extends GenericProgressDialog {

	/**
	 * 22 × 60 × 1000 = 1,320,000 ms.
	 */
	public static final int REBOOT_TIMEOUT = 22 * 60 * 1000; /* 22 minutes */

	/**
	 * Static so any caller can suppress the next reboot dialog; showDialog consumes it, so only
	 * one show is skipped.
	 */
	private static boolean ignoreNextReboot = false;
	private Timer timeoutTimer;
	/**
	 * Static and shared by all instances; non-empty only between setActiveMACs and the clear done
	 * when waiting ends, and close uses it to decide whether to wait.
	 */
	private static Set<String> activeMacs = null;

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	private CommunicationManager communicationManager;
	private Object mutex = new Object();
	private static int POLL_WAIT = 1000;
	private WaitForUnitsThread unitsThread = null;
	private boolean allUnitsReconnected = true;

	public RebootProgressDialog() {
		super(null, "UpdateFW_RebootSystem", "SYSTEM_REBOOTING");
	}

	public static void ignoreNextReboot() {
		ignoreNextReboot = true;
	}

	public static void cancelIgnoreNextReboot() {
		ignoreNextReboot = false;
	}

	public static boolean isIgnoreNextReboot() {
		return ignoreNextReboot;
	}

	/**
	 * Must be called before the reboot so the set reflects units active beforehand; it replaces
	 * any previous set.
	 */
	public static void setActiveMACs() {

		Application app = Application.instance();
		ApplicationContext ctx = app.getApplicationContext();
		ConfigurationDb db = ((CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME)).getDataManager().getDb();

		activeMacs = new HashSet<String>();

		for (Box box : db.getBox()) {
			if (box.isTargetActive()) {
				activeMacs.add(box.getMacAddress());
			}
		}
	}

	@Override
	protected void onAboutToShow() {
		// Reset on each show so a missing-units result from an earlier reboot is not reported
		// again.
		allUnitsReconnected = true;
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				RebootProgressDialog.this.close();
			}
		}, REBOOT_TIMEOUT);
	}

	@Override
	public void showDialog() {
		if (ignoreNextReboot) {
			ignoreNextReboot = false;
		} else {
			super.showDialog();
			// Cancels the timeout once super.showDialog returns so the timer cannot close this
			// dialog later.
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
			}
		}
	}

	@Override
	public void close() {

		// First call starts the poller; a call while the poller runs interrupts it and clears the
		// set; once the set is empty, the dialog really closes.
		if (activeMacs != null && activeMacs.size() > 0) {
			/* wait for units to reconnect in a thread */
			if (unitsThread != null) {
				unitsThread.interrupt();
				activeMacs.clear();
				unitsThread = null;
			} else {
				unitsThread = new WaitForUnitsThread();
				unitsThread.setDialog(this);
				unitsThread.start();
			}
			/* if all good close the dialog */
		} else {
			// Set by the last poll, so a timeout or failed read before reconnection leads to the
			// missing-units message.
			if (false == allUnitsReconnected) {
				GenericErrorDialog dialog = new GenericErrorDialog("RebootTask.missingUnits2");
				AWTEventThreadHelper.showDialog(dialog);
			}
			super.close();
		}
	}

	/**
	 * checks whether as many units are active again as before the reboot
	 * 
	 */
	public boolean waitAllUnitsToConnect() {

		Set<String> currentActiveMacs = new HashSet<String>();
		int initialSize = 0;
		
		try {
			// A failure reading the database leaves the count at 0, which only matches when no
			// units were captured.
			ConfigurationDb db = this.getCommunicationManager().getDataManager().getDb();
			for (Box box : db.getBox()) {
				if (box.isTargetActive()) {
					currentActiveMacs.add(box.getMacAddress());
				}
			}
			initialSize = currentActiveMacs.size();
		} catch (Exception ex) {
		}
		// Only counts are compared: three units before and two now gives false; three before and
		// three now gives true even if they are different units.
		allUnitsReconnected = initialSize == activeMacs.size();
		return allUnitsReconnected;
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public CommunicationManager getCommunicationManager() {

		if (communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}

		return communicationManager;
	}

	public DataManager getDataManager() {
		return getCommunicationManager().getDataManager();
	}

	public ConfigurationDb getDb() {
		return getDataManager().getDb();
	}

	private class WaitForUnitsThread extends Thread {
		private RebootProgressDialog theDialog = null;

		public void setDialog(RebootProgressDialog dialog) {
			theDialog = dialog;
		}

		@Override
		public void run() {
			/* wait for units to reconnect, keep trying while still active */
			while (!isInterrupted() && !waitAllUnitsToConnect()) {
				try {
					synchronized (mutex) {
						mutex.wait(POLL_WAIT);
					}
				} catch (InterruptedException ex) {
					/* timeout occured */
					Thread.currentThread().interrupt();
					break;
				}
			}
			// Emptying the shared set makes the following close take the branch that really closes
			// the dialog.
			activeMacs.clear();
			theDialog.close();
		}
	}
}
