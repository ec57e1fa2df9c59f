/*
 * Asks the user to lock the file system either now or on lockdown, and records the result in
 * canceled and systemLocked for LockFileSystemTask to read. Lock now locks at once and disposes
 * the dialog. Lock on lockdown starts an asynchronous request with its command as the observer,
 * then swaps the button bar for a progress bar with lock-now and cancel buttons. The dialog is
 * disposed when the "All Units Locked" event arrives. Both cancel and lock now call
 * lockFileSystemOnLockdown(null) first while an asynchronous lock is pending.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.AsyncCommandEntry;
import com.welvotor.data.impl.AsyncSequenceObserver;
import com.welvotor.ui.support.MiGLayoutBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

public class LockFileSystemDialog extends ApplicationDialog {

	private static Log logger = LogFactory.getLog(LockFileSystemDialog.class);

	private CommunicationManager communicationManager;
	private boolean canceled = false;
	private boolean systemLocked = false;
	/**
	 * This is set when the asynchronous lock starts and cleared only by the "All Units Locked"
	 * event.
	 */
	private boolean lockInProgress = false;
	private ActionCommand lockNowCommand = new LockNowCommand();
	private ActionCommand lockOnLockdownCommand = new LockOnLockdownCommand();
	private JLabel progressLabel;
	private JProgressBar progressBar;
	private JComponent cancelProgressButton;
	private JComponent lockNowProgressButton;
	private JComponent buttonBar;

	public LockFileSystemDialog(CommunicationManager communicationManager) {
		super();
		this.setTitle(getMessage("LockFileSystemDialog.title"));
		// The dialog is parented to the control of the active window.
		this.setParentComponent(getActiveWindow().getControl());
		this.communicationManager = communicationManager;
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		return new Object[] { lockNowCommand, lockOnLockdownCommand, getCancelCommand() };
	}

	@Override
	protected JComponent createDialogContentPane() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("w 350, h 150");
		builder.add(new JLabel(getMessage("LockFileSystemDialog.message")), "aligny top");
		return builder.getPanel();
	}

	@Override
	protected JComponent createButtonBar() {
		// The flowy layout stacks the rows, and hidemode 3 keeps hidden components from taking any
		// space.
		JPanel panel = getComponentFactory().createPanel(new MigLayout("fillx, flowy"));

		progressLabel = new JLabel(getMessage("ONE_MOMENT_PLEASE"));
		progressLabel.setVisible(false);
		panel.add(progressLabel, "hidemode 3");

		progressBar = new JProgressBar();
		progressBar.setVisible(false);
		progressBar.setIndeterminate(true);
		// "split 3, flowx" puts the progress bar, the lock-now button and the cancel button on one
		// row.
		panel.add(progressBar, "split 3, flowx, growx, hidemode 3");

		getCommandConfigurer().configure(lockNowCommand);
		lockNowProgressButton = lockNowCommand.createButton();
		lockNowProgressButton.setVisible(false);
		panel.add(lockNowProgressButton, "hidemode 3");

		getCommandConfigurer().configure(getCancelCommand());
		cancelProgressButton = getCancelCommand().createButton();
		cancelProgressButton.setVisible(false);
		panel.add(cancelProgressButton, "hidemode 3");

		// The default button bar is the only row visible at first, since every progress component
		// starts hidden.
		buttonBar = super.createButtonBar();
		panel.add(buttonBar, "alignx center, hidemode 3");

		return panel;
	}

	/**
	 * Each component is flipped rather than set, so one call switches from the initial view to the
	 * progress view, and a second call would switch back.
	 */
	private void toggleButtonVisible() {
		buttonBar.setVisible(!buttonBar.isVisible());
		progressLabel.setVisible(!progressLabel.isVisible());
		progressBar.setVisible(!progressBar.isVisible());
		cancelProgressButton.setVisible(!cancelProgressButton.isVisible());
		lockNowProgressButton.setVisible(!lockNowProgressButton.isVisible());
	}

	@Override
	protected boolean onFinish() {
		// the dialog is closed by its own lock commands
		return false;
	}

	public boolean isCanceled() {
		return this.canceled;
	}

	public boolean isSystemLocked() {
		return this.systemLocked;
	}

	@Override
	protected void onCancel() {
		// A failure here is only logged, and canceled is still set to true.
		try {
			if (lockInProgress)
				communicationManager.getDataManager().lockFileSystemOnLockdown(null);
		} catch (TSDataAccessException e) {
			logger.error("Failed to unlock the file system and stop the asyn lock file system", e);
		}
		this.canceled = true;
		this.systemLocked = false;
		super.onCancel();
	}

	private class LockNowCommand extends ActionCommand {
		public LockNowCommand() {
			super("LockFileSystemDialog.lockNow");
		}

		@Override
		protected void doExecuteCommand() {
			try {
				// stop any pending lock
				if (lockInProgress)
					communicationManager.getDataManager().lockFileSystemOnLockdown(null);
				// On success systemLocked becomes true; on failure it is logged and left false.
				// The dialog is disposed either way.
				communicationManager.getDataManager().lockFileSystem();
				systemLocked = true;
			} catch (TSDataAccessException e) {
				logger.error("Failed to lock the file system", e);
				systemLocked = false;
			}
			dispose();
		}
	}

	private class LockOnLockdownCommand extends ActionCommand implements AsyncSequenceObserver {
		public LockOnLockdownCommand() {
			super("LockFileSystemDialog.lockOnLockdown");
		}

		@Override
		protected void doExecuteCommand() {
			try {
				lockInProgress = true;
				// The command passes itself as the observer, so the lock's sequence events reach
				// sequenceEvent.
				communicationManager.getDataManager().lockFileSystemOnLockdown(this);
				LockFileSystemDialog.this.toggleButtonVisible();
			} catch (TSDataAccessException e) {
				logger.error("Failed to start the async lock file system", e);
				systemLocked = false;
				dispose();
			}
		}

		@Override
		public void sequenceEvent(AsyncCommandEntry entry, String seqID, String seqEventData) {
			// wait for the "All Units Locked" event
			if (seqEventData.trim().equalsIgnoreCase("All Units Locked")) {
				lockInProgress = false;
				systemLocked = true;
				dispose();
			}
		}
	}
}
