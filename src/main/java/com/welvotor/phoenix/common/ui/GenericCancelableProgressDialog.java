package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.springframework.richclient.dialog.ApplicationDialog;

public class GenericCancelableProgressDialog extends ApplicationDialog {

	private String messageKey;
	private JLabel label = new JLabel();
	private JProgressBar progressBar = new JProgressBar();
	private volatile boolean taskDone;

	public GenericCancelableProgressDialog(Window owner, String title, String messageKey) {
		setTitle(getMessage(title));
		this.messageKey = messageKey;
		setResizable(false);
	}

	public GenericCancelableProgressDialog(Window owner, String title, String messageKey, final Runnable runnable) {
		this(owner, title, messageKey);
		showAndRun(runnable);
	}
	
	/**
	 * The task runs on a new thread and the dialog is closed once it returns or throws.
	 */
	public void showAndRun(final Runnable runnable) {

		new Thread(new Runnable() {
			public void run() {
				try {
					runnable.run();
				} finally {
					taskDone = true;
					close();
				}
			}
		}).start();


		// The dialog is shown after the thread starts, so a very short task may call close before
		// the dialog is visible; onAboutToShow then closes it again.
		AWTEventThreadHelper.showDialog(this);
	}

	/**
	 * Same as showAndRun, except the dialog is shown through showDialogLater.
	 */
	public void showAndRunLater(final Runnable runnable) {

		new Thread(new Runnable() {
			public void run() {
				try {
					runnable.run();
				} finally {
					taskDone = true;
					close();
				}
			}
		}).start();


		AWTEventThreadHelper.showDialogLater(this);
	}
	
	@Override
	protected Object[] getCommandGroupMembers() {
		return new Object[] { getCancelCommand() };
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;

		// Updates the visible text as well, so the message can change while the dialog is open.
		label.setText(getMessage(messageKey));
	}

	@Override
	protected JComponent createDialogContentPane() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, fill");
		label.setText(getMessage(messageKey));
		builder.add(label);

		builder.unrelatedGapRow();
		
		progressBar.setIndeterminate(true);
		builder.add(progressBar, "growx");
		
		return builder.getPanel();
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}
	
	/**
	 * A task that finished before the dialog was made had its dispose run on no dialog, so close
	 * is queued again to run once the dialog shows.
	 */
	@Override
	protected void onAboutToShow() {
		if (taskDone) {
			close();
		}
	}

	@Override
	protected void onCancel() {
	}

	/**
	 * Returning false keeps the dialog open; only close disposes it.
	 */
	@Override
	protected boolean onFinish() {
		return false;
	}

	/**
	 * Disposal is posted to the event thread because close is called from the worker thread.
	 */
	public void close() {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				dispose();				
			}
		});
	}

}
