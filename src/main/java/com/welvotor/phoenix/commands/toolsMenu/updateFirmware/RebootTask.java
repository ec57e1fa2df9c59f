/*
 * Reboots the connected unit and waits for it to come back. The reboot starts either at once or
 * when the user triggers it from a panel shown in the upgrade dialog. It then waits for the
 * reboot-start and reboot-finish events and for every previously active box to reappear, and can
 * then resend the stored password. process blocks on the shared mutex. The property listener, the
 * command interceptor and onCancel wake it with notifyAll so its loops recheck their conditions.
 * All waits after the reboot share one deadline, rebootTimeoutAt, set 1320000 ms after the reboot
 * is triggered.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.comm.api.TSUtils;
import com.welvotor.phoenix.application.RebootProgressDialog;
import com.welvotor.phoenix.commands.toolsMenu.rebootWelvoTor.RebootOptionsPanel;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.common.model.TSPropertiesImpl;
import com.welvotor.phoenix.common.ui.GenericConfimationDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.WelvoTorVersionControl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.ActionCommandInterceptor;

public class RebootTask extends Task {

    /**
     * Milliseconds paused between reloads of the active boxes in waitForAllUnitsToConnect;
     * onCancel can cut a pause short.
     */
    private static int POLL_WAIT = 1000;

    private CommunicationManager communicationManager;

    private UpgradeFirmwareTaskDialog dialog;

    /**
     * MAC addresses of the boxes active before the reboot. waitForAllUnitsToConnect drains the set
     * as boxes reappear, so an empty set means every one is back or none were active.
     */
    private Set<String> activeMacs = new HashSet<String>();

    /**
     * Bound to the communication manager in the constructor and reused both for the reload after
     * the reboot and for each reconnect poll.
     */
    private TSPropertiesLoader propertiesLoader = new TSPropertiesLoader();

    /**
     * True reboots immediately through rebootNow; false waits for the user to start the reboot
     * through the dialog's start command.
     */
    private boolean autoReboot;

    /**
     * Whether the stored password is sent back after the reboot, done only when the new firmware
     * version requires one.
     */
    private boolean reapplyPass;

    /** The timestamp of the point at which we should stop waiting for a reboot. */
    private long rebootTimeoutAt;

    /** A mutex object to use to wait for things that can be cancelled. */
    private final Object mutex = new Object();

    public RebootTask(CommunicationManager communicationManager, UpgradeFirmwareTaskDialog dialog, boolean autoReboot) {
        // The two-argument form never reapplies the password.
        this(communicationManager, dialog, autoReboot, false);
    }

    public RebootTask(CommunicationManager communicationManager, UpgradeFirmwareTaskDialog dialog,
            boolean autoReboot, boolean reapplyPass) {
        // Cancelable so onCancel can break the waits; indeterminate because no step count is
        // known.
        setCancelable(true);
        setIndeterminate(true);
        this.communicationManager = communicationManager;
        this.propertiesLoader.setCommunicationManager(communicationManager);
        this.dialog = dialog;
        this.autoReboot = autoReboot;
        this.reapplyPass = reapplyPass;
    }

    public String getName() {
        return getMessage("RebootTask.label");
    }

    @Override
    public TaskStatus process() {
        TaskStatus returnStatus = TaskStatus.DONE;
        RebootPropertyChangeListener rebootListener = new RebootPropertyChangeListener();
        // Registered before the reboot is triggered, so events fired while rebootNow or the user
        // reboot runs still reach the listener.
        communicationManager.addPropertyChangeListener("REBOOT_STARTED", rebootListener);
        communicationManager.addPropertyChangeListener("REBOOT_FINISHED", rebootListener);

        try {
            appendInfo("RebootTask.rebooting");
            RebootProgressDialog.ignoreNextReboot();
            TSProperties props = TSPropertiesLoader
                    .getSystemProperties(communicationManager);

            // Gather the set of connected boxes to wait for the same boxes to reconnect
            for (TSBox box : props.getActiveBoxes()) {
                // The snapshot is taken before the reboot, because afterwards these boxes are
                // expected to drop off and must be matched when they return.
                activeMacs.add(box.getMacAddress());
            }
            
            // Reboot
            if (this.autoReboot) {
                communicationManager.rebootNow();
            } else {
                // Blocks until the user's reboot is accepted or the task is canceled.
                startUserReboot();
            }
            // 22 minutes
            rebootTimeoutAt = System.currentTimeMillis() + 1320000L;

            // Wait for reboot to occur
            boolean rebooted = false;
            if (!isCanceled()) {
                // Skipped when the task was canceled during startUserReboot, leaving rebooted
                // false.
                rebooted = waitForReboot(rebootListener);
            }

            // Wait for units to reconnect
            boolean unitsReconnected = waitForAllUnitsToConnect();

            // Waits end only on success, deadline or cancel, so the status follows. If the reboot
            // finished but a box stayed missing, the user decides: confirming keeps DONE and
            // declining gives TIMEOUT. Otherwise a cancel gives CANCELED and a passed deadline
            // gives TIMEOUT. For example, if both events arrive and two of three boxes return
            // before the deadline, the dialog is shown.
            if (rebooted && !unitsReconnected) {
                GenericConfimationDialog dialog = new GenericConfimationDialog("RebootTask.label", "RebootTask.missingUnits");
                AWTEventThreadHelper.showDialog(dialog);
                
                if (!dialog.isConfirmed()) {
                    appendError("RebootTask.timeout");
                    returnStatus = TaskStatus.TIMEOUT;
                }
            } else if (isCanceled()) {
                returnStatus = TaskStatus.CANCELED;
            } else if (isRebootTimedOut()) {
                appendError("RebootTask.timeout");
                returnStatus = TaskStatus.TIMEOUT;
            }

            // If the reboot did not fail, is not cancelled, and the new version of the firmware
            // requires a password, we set the password
            if (!returnStatus.isFailure() && !isCanceled()) {
                // Reloads props after the reboot so the firmware version checked below is the one
                // now running; a load failure lands in the outer catch and gives FAILED.
                propertiesLoader.load(props);
                // if the new version of the firmware supports a password, apply the last password on the
                // WelvoTor
                WelvoTorVersionControl versionCtl = new WelvoTorVersionControl();
                
                if (reapplyPass && versionCtl.isPasswordRequired(props.getFirmwareVersionAsInt())) {
                    try {
                        String unencryptedPass = communicationManager.getDataManager().getPassword();
                        
                        String encryptedPass = TSUtils.encryptPassword(unencryptedPass, true);
                        
                        CommandEntry cmdEntry = new CommandEntry("/db/System/setPasswordCommand");
                        
                        cmdEntry.setValue(encryptedPass);
                        
                        communicationManager.getDataManager().execute(cmdEntry);
                    } catch (TSDataAccessException e) {
                        // A password failure is only reported; the task status stays as decided
                        // above.
                        appendError("UploadRecoverySettingsTask.password.error", e);
                    }
                }
            }

        } catch (TSDataAccessException e) {
            // Reached when reading the properties, triggering the reboot or reloading afterwards
            // fails.
            appendError("RebootTask.error", e);
            returnStatus = TaskStatus.FAILED;
        }

        // Both listeners are removed on the normal path and after a data-access failure, so a
        // later task does not get reboot events.
        communicationManager.removePropertyChangeListener("REBOOT_STARTED", rebootListener);
        communicationManager.removePropertyChangeListener("REBOOT_FINISHED", rebootListener);

        return returnStatus;
    }

    /**
     * Turns the dialog's start command into a Reboot button until the user reboots or cancels. An
     * interceptor records whether the options panel started a reboot, and the UI changes are
     * queued with invokeLater while this thread waits. Afterwards the tab is removed and the
     * command's label, enabled state and interceptors are restored.
     */
    private void startUserReboot() {
        final String REBOOT_TAB = getMessage("Reboot");
        final ActionCommand rebootCommand = this.dialog.getStartCommand();
        // Saved before the label and enabled state are changed, so both can be put back once the
        // wait ends.
        String oldCommandLabel = rebootCommand.getText();
        boolean oldCommandEnabled = rebootCommand.isEnabled();
        final RebootOptionsPanel rebootPanel = new RebootOptionsPanel(communicationManager, true);

        final RebootActionInterceptor rebootInterceptor = new RebootActionInterceptor(rebootPanel);
        rebootCommand.addCommandInterceptor(rebootInterceptor);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.addDetailsTab(REBOOT_TAB, rebootPanel);
                dialog.setDetailsTab(REBOOT_TAB);
                dialog.setDetailsTabVisible(true);
                
                rebootCommand.setLabel(getMessage("Reboot"));
                rebootCommand.setEnabled(true);
            }
        });

        // Waits with no timeout; only the interceptor's notifyAll or onCancel wakes it, and the
        // loop rechecks because wait can return early.
        synchronized (mutex) {
            while (!rebootInterceptor.isRebootStarted() && !isCanceled()) {
                try {
                    mutex.wait();
                } catch (InterruptedException e) {
                    // do nothing
                }
            }
        }

        dialog.removeDetailsTab(REBOOT_TAB);
        rebootCommand.setLabel(oldCommandLabel);
        rebootCommand.setEnabled(oldCommandEnabled);
        rebootCommand.removeCommandInterceptor(rebootInterceptor);
    }

    private boolean isRebootTimedOut() {
        // Strictly past the deadline; equal to it still counts as in time.
        return System.currentTimeMillis() > rebootTimeoutAt;
    }

    /**
     * Used as the wait timeout; at least 1, since zero would wait forever and below zero would
     * fail, even once the deadline has passed.
     */
    private long getMaxRebootWaitTime() {
        return Math.max(1L, rebootTimeoutAt - System.currentTimeMillis());
    }

    /**
     * Each wait is bounded by the remaining time, so the deadline is rechecked even if no event
     * arrives. The result comes from the listener, so a cancel after both events still returns
     * true.
     */
    private boolean waitForReboot(RebootPropertyChangeListener rebootListener) {
        synchronized (mutex) {
            while (!rebootListener.isRebooted() && !isRebootTimedOut() && !isCanceled()) {
                try {
                    mutex.wait(getMaxRebootWaitTime());
                } catch (InterruptedException ie) {
                    // do nothing
                }
            }
        }

        return rebootListener.isRebooted();
    }

    /**
     * Returns true at once if no boxes were active before the reboot. Otherwise it polls every
     * POLL_WAIT ms, removing each MAC that shows up among the active boxes, until the set is
     * empty, the deadline passes or the task is canceled. Boxes that were not in the original set
     * are ignored.
     */
    private boolean waitForAllUnitsToConnect() {
        if (!activeMacs.isEmpty()) {
            appendInfo("RebootTask.waitForUnits");
            appendInfo(activeMacs.toString());
        }

        while (!activeMacs.isEmpty() && !isRebootTimedOut() && !isCanceled()) {
            try {
                synchronized (mutex) {
                    mutex.wait(POLL_WAIT);
                }
            } catch (InterruptedException e) {
                // do nothing
            }

            try {
                // The remaining MACs are printed only when a poll shrank the set. For example,
                // with three MACs pending and two back, the size drops from 3 to 1 and the one
                // left is shown.
                int initialSize = activeMacs.size();
                TSProperties props = new TSPropertiesImpl();
                propertiesLoader.load(props);
                for (TSBox box : props.getActiveBoxes()) {
                    activeMacs.remove(box.getMacAddress());
                }

                if (initialSize != activeMacs.size()) {
                    appendInfo(activeMacs.toString());
                }

            } catch (TSDataAccessException e) {
                // ignore
            }
        }

        return activeMacs.isEmpty();
    }

    /**
     * Wakes whichever wait is pending in startUserReboot, waitForReboot or the reconnect poll, so
     * its loop sees isCanceled and exits.
     */
    protected void onCancel() {
        synchronized (mutex) {
            mutex.notifyAll();
        }
    }

    /**
     * Each flag is set under the mutex before notifyAll. isRebooted needs both events, in either
     * order, so a start event alone does not end waitForReboot.
     */
    private class RebootPropertyChangeListener implements PropertyChangeListener {

        private boolean rebootStarted = false;

        private boolean rebootFinished = false;

        public void propertyChange(PropertyChangeEvent evt) {
            if ("REBOOT_STARTED".equals(evt.getPropertyName())) {
                appendInfo("RebootTask.rebootStart");
                synchronized (mutex) {
                    rebootStarted = true;
                    mutex.notifyAll();
                }
            } else if ("REBOOT_FINISHED".equals(evt.getPropertyName())) {
                appendInfo("RebootTask.rebootFinish");
                synchronized (mutex) {
                    rebootFinished = true;
                    mutex.notifyAll();
                }
            }
        }

        public boolean isRebooted() {
            return rebootStarted && rebootFinished;
        }
    }
    
    /**
     * Returns false in every case, which vetoes the command's own action, so pressing the button
     * runs only the panel's reboot. The flag is set and waiters woken only when that reboot
     * reports success.
     */
    private class RebootActionInterceptor implements ActionCommandInterceptor {
        private boolean rebootStarted;
        private RebootOptionsPanel rebootPanel;
        
        public RebootActionInterceptor(final RebootOptionsPanel rebootPanel) {
            this.rebootPanel = rebootPanel;
        }

        public void postExecution(ActionCommand command) {
            // do nothing
        }

        public boolean preExecution(ActionCommand command) {
            if (rebootPanel.reboot()) {
                synchronized (mutex) {
                    rebootStarted = true;
                    mutex.notifyAll();
                }
            }
            
            return false;
        }

        public boolean isRebootStarted() {
            // Read by startUserReboot while it holds the mutex, the same lock preExecution takes
            // when it sets the flag.
            return rebootStarted;
        }
    }
}
