/*
 * Runs tasks and shows dialogs on the Swing event dispatch thread. `invokeNow`, `showDialog` and
 * `showAndRunDialog` run the work directly when the caller is already on that thread. Otherwise
 * they block through `invokeAndWait` until it finishes. `showDialogLater` only queues the dialog
 * and returns at once. Any exception from waiting or from the task itself is logged and swallowed,
 * so callers carry on as if it succeeded.
 */
package com.welvotor.phoenix.util;

import com.welvotor.phoenix.common.ui.TaskProgressDialog;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.dialog.ApplicationDialog;

public class AWTEventThreadHelper {
	private static Log logger = LogFactory.getLog(AWTEventThreadHelper.class);

	public static void invokeNow(final Runnable runnable) {
		// Running directly on the dispatch thread is required, because `invokeAndWait` throws an
		// `Error` when called from that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {

					@Override
					public void run() {
						runnable.run();
					}
				});
			} catch (Exception e) {
				logger.error("Failed to wait for runnable to run.", e);
			}
		}
	}

	public static void showDialog(final ApplicationDialog dialog) {
		if (SwingUtilities.isEventDispatchThread()) {
			dialog.showDialog();
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {

					@Override
					public void run() {
						dialog.showDialog();
					}
				});
			} catch (Exception e) {
				logger.error("Failed to wait for dialog to return.", e);
			}
		}
	}

	/**
	 * Nothing here waits or catches, so a failure inside `showDialog` surfaces on the dispatch
	 * thread, not in the caller.
	 */
	public static void showDialogLater(final ApplicationDialog dialog) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				dialog.showDialog();
			}
		});
	}

	public static void showAndRunDialog(final TaskProgressDialog dialog) {
		if (SwingUtilities.isEventDispatchThread()) {
			dialog.showAndRun();
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {

					@Override
					public void run() {
						dialog.showAndRun();
					}
				});
			} catch (Exception e) {
				logger.error("Failed to wait for dialog to return.", e);
			}
		}
	}
}
