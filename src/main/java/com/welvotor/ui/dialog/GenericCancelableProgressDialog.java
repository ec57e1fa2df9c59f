package com.welvotor.ui.dialog;

import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.springframework.richclient.dialog.ApplicationDialog;

/**
 * Dialog with an indeterminate progress bar that closes itself once its task finishes on a
 * background thread.
 */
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

	public void showAndRun(final Runnable runnable) {
		// The task runs off the event thread, and close() is called once run() returns or throws.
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
		// The thread is started before the dialog is shown, so the task may finish before the
		// dialog ever appears; onAboutToShow then closes it again.
		AWTEventThreadHelper.showDialog(this);
	}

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

	protected Object[] getCommandGroupMembers() {
		return new Object[] { getCancelCommand() };
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
		label.setText(getMessage(messageKey));
	}

	@Override
	protected JComponent createDialogContentPane() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");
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

	@Override
	protected void onAboutToShow() {
		// A task that finished before the dialog was made had its dispose run on no dialog, so
		// close is queued again to run once the dialog shows.
		if (taskDone) {
			close();
		}
	}

	@Override
	protected void onCancel() {
		// The dialog is closed by close() once the task has finished
	}

	@Override
	protected boolean onFinish() {
		// Returning false keeps the dialog open after finish.
		return false;
	}

	public void close() {
		// dispose is queued onto the event thread because close() is called from the worker
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				GenericCancelableProgressDialog.this.dispose();
			}
		});
	}
}
