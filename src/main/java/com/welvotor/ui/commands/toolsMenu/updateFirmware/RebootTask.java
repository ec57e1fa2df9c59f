/*
 * Reboots the units of a firmware update and waits for them to come back. process() records the
 * MAC addresses of target-active boxes and triggers the reboot, either at once or through a reboot
 * tab in the update dialog whose button click is intercepted. It then blocks on the shared mutex
 * until both REBOOT_STARTED and REBOOT_FINISHED events arrive, and polls the configuration db
 * until each recorded MAC is target-active again. The reboot wait and the reconnect poll share one
 * deadline, and the events, the intercepted click and cancellation all wake waiters through
 * notifyAll on the mutex. After a good outcome the stored password can be encrypted and sent
 * again.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.comm.api.TSUtils;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.commands.toolsMenu.rebootWelvoTor.RebootOptionsPanel;
import com.welvotor.ui.dialog.GenericConfimationDialog;
import com.welvotor.ui.dialog.RebootProgressDialog;
import com.welvotor.phoenix.common.Task;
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
     * Milliseconds between checks of the configuration db while waiting for units to reconnect.
     */
    private static int POLL_WAIT = 1000;

    private CommunicationManager communicationManager;
    
    private UpgradeFirmwareTaskDialog dialog;
    
    /**
     * MACs that were target-active before the reboot; each is removed once its box is
     * target-active again, so an empty set means every unit is back.
     */
    private Set<String> activeMacs = new HashSet<String>();
    
    private boolean autoReboot;

    private boolean reapplyPass;
    
    /**
     * Absolute deadline in epoch milliseconds, set in process() only after the reboot has been
     * triggered.
     */
    private long rebootTimeoutAt;
    
    /**
     * Lock and condition shared by the waiting task thread and by the listener, interceptor and
     * onCancel() that wake it.
     */
    private final Object mutex = new Object();

    public RebootTask(final CommunicationManager communicationManager, UpgradeFirmwareTaskDialog dialog, boolean autoReboot) {
    	this(communicationManager, dialog, autoReboot, false);
    }

    public RebootTask(final CommunicationManager communicationManager, UpgradeFirmwareTaskDialog dialog, boolean autoReboot, boolean reapplyPass) {
        // The task shows no measurable progress because it only waits on external events.
        this.setCancelable(false);
        this.setIndeterminate(true);
        this.communicationManager = communicationManager;
        this.dialog = dialog;
        this.autoReboot = autoReboot;
        this.reapplyPass = reapplyPass;
    }

    @Override
    public String getName() {
        return getMessage("RebootTask.label");
    }

    @Override
    public TaskStatus process() {
        
        TaskStatus returnStatus = TaskStatus.DONE;
        RebootPropertyChangeListener rebootListener = new RebootPropertyChangeListener();
        
        // Registered before the reboot is triggered so that an early event cannot be missed; both
        // are removed again before returning.
        communicationManager.addPropertyChangeListener("REBOOT_STARTED", rebootListener);
        communicationManager.addPropertyChangeListener("REBOOT_FINISHED", rebootListener);
        
        
        try {
            
                appendInfo("RebootTask.rebooting");
    
                //notify to ignore the warnings of the reboot connections that will happen
                RebootProgressDialog.ignoreNextReboot();
            
                //Reboot and wait for the machines to reconnect
                ConfigurationDb db = communicationManager.getDataManager().getDb();
                // Snapshot of the units expected back; boxes that are not target-active now are
                // never waited for.
                for (Box box : db.getBox()) {
                    if (box.isTargetActive()) {
                        activeMacs.add(box.getMacAddress());
                    }
                }
                // With autoReboot the command is sent directly; otherwise startUserReboot() blocks
                // until the user starts the reboot from the tab or the task is canceled.
                if (autoReboot) {
                    communicationManager.rebootNow();
                } else {
                    startUserReboot();
                }
                // 1000 * 60 * 22 = 1,320,000 ms, counted from after the trigger, so time the user
                // spends in the reboot tab is not charged against it.
                rebootTimeoutAt = System.currentTimeMillis() + 1000 * 60 * 22; // 22 minute timeout
    
                //Wait for the reboot to be sent and executed
                boolean rebooted = false;
                if (!isCanceled()) {
                    rebooted = waitForReboot(rebootListener);
                }
                //Wait for all units to be back online
                boolean unitsReconnected = waitForAllUnitsToConnect();
                
                // Only a seen reboot with missing units asks the user; confirming keeps DONE.
                // Cancel is checked before the deadline, so a cancel after the deadline still
                // reports CANCELED.
                if (rebooted && !unitsReconnected) { 
                    
                    //Ask the user whether to go on although some units didn't reconnect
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
                
            
                //Do subsequent password setting if necessary.
                if (!returnStatus.isFailure() && !isCanceled()) {
	                WelvoTorVersionControl versionCtl = new WelvoTorVersionControl();
	                // The firmware version of the connected box decides whether a password must be
	                // reapplied.
	                if(reapplyPass && versionCtl.isPasswordRequired(db.getSystem().getConnectedBox().getFirmwareVersion())) {
		                	try {
		                		String unencryptedPass = communicationManager.getDataManager().getPassword();	
		                		String encryptedPass = TSUtils.encryptPassword(unencryptedPass, true);
		                        CommandEntry cmdEntry = new CommandEntry("/db/System/setPasswordCommand");
		                        cmdEntry.setValue(encryptedPass);
		                        communicationManager.getDataManager().execute(cmdEntry);
		                    } catch (TSDataAccessException e) {
		                    	// A failed password command is logged but does not change the
		                    	// returned status.
		                    	appendError("UploadRecoverySettingsTask.password.error", e);
		                    }
	                }
           } 
        }  catch (TSDataAccessException e) {
            // A data access failure while reading the db or triggering the reboot ends the task as
            // FAILED.
            appendError("RebootTask.error", e);
            returnStatus = TaskStatus.FAILED;
        }
        
        communicationManager.removePropertyChangeListener("REBOOT_STARTED", rebootListener);
        communicationManager.removePropertyChangeListener("REBOOT_FINISHED", rebootListener);
        
        return returnStatus;
    }

    private void startUserReboot() {
        final String REBOOT_TAB = getMessage("Reboot");
        final ActionCommand rebootCommand = dialog.getStartCommand();
        // Saved so the dialog's start command can be restored after the reboot tab is removed.
        String oldCommandLabel = rebootCommand.getText();
        boolean oldCommandEnabled = rebootCommand.isEnabled();
        //open Reboot tab
        final RebootOptionsPanel rebootPanel = new RebootOptionsPanel(communicationManager, true);
        RebootActionInterceptor rebootInterceptor = new RebootActionInterceptor(rebootPanel);
        // Attached before the tab is shown so that the first click on the relabeled command
        // already goes through the interceptor.
        rebootCommand.addCommandInterceptor(rebootInterceptor);
        // The dialog and command are changed on the Swing event thread, while this method keeps
        // blocking on the task thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                dialog.addDetailsTab(REBOOT_TAB, rebootPanel);
                dialog.setDetailsTab(REBOOT_TAB);
                dialog.setDetailsTabVisible(true);
                rebootCommand.setLabel(getMessage("Reboot"));
                rebootCommand.setEnabled(true);
            }
        });
        
        //wait for rebooting
        synchronized(mutex) {
            // Looping rechecks the condition after each wake-up; a notifyAll from preExecution or
            // onCancel ends the wait.
            while (!rebootInterceptor.isRebootStarted() && !isCanceled()) {
                try {
                    mutex.wait();
                } catch (InterruptedException e) {}
            }
        }
        // Cleanup runs on both paths out of the wait, so the command regains its original label
        // and enabled state.
        dialog.removeDetailsTab(REBOOT_TAB);
        rebootCommand.setLabel(oldCommandLabel);
        rebootCommand.setEnabled(oldCommandEnabled);
        rebootCommand.removeCommandInterceptor(rebootInterceptor);
    }
    
    private boolean isRebootTimedOut() {
        return System.currentTimeMillis() > rebootTimeoutAt;
    }
    
    private long getMaxRebootWaitTime() {
        // The result is at least 1, so wait(0), which blocks indefinitely, and a negative value
        // are never reached even once the deadline has passed.
        return Math.max(1L, rebootTimeoutAt - System.currentTimeMillis());
    }
    
    /**
     * Returns true only when both reboot events arrived before the deadline and before
     * cancellation.
     */
    private boolean waitForReboot(RebootPropertyChangeListener rebootListener) {
        synchronized (mutex) {
            while (!rebootListener.isRebooted() && !isRebootTimedOut() && !isCanceled()) {
                try {
                    // The wait is bounded by the remaining time, so the deadline is rechecked even
                    // if no event arrives.
                    mutex.wait(getMaxRebootWaitTime());
                } catch (InterruptedException e) {}
            }
        }
        return rebootListener.isRebooted();
    }
    
    private boolean waitForAllUnitsToConnect() {
        if (!activeMacs.isEmpty()) {
            appendInfo("RebootTask.waitForUnits");
            appendInfo(activeMacs.toString());
        }
        // Stops when every unit is back, the deadline passes or the task is canceled.
        while (!activeMacs.isEmpty() && !isRebootTimedOut() && !isCanceled()) { 
            try {
                synchronized (mutex) {
                    // Waiting on the mutex instead of sleeping lets onCancel() cut the poll
                    // interval short.
                    mutex.wait(POLL_WAIT);
                }
            } catch (InterruptedException e) {}
            
            try {
                // The size comparison makes the remaining MACs get logged only when at least one
                // unit has come back.
                int initialSize = activeMacs.size();
                ConfigurationDb db = communicationManager.getDataManager().getDb();
                for (Box box : db.getBox()) {
                    if (box.isTargetActive()) {
                        activeMacs.remove(box.getMacAddress());
                    }
                }
                if (initialSize != activeMacs.size()) {
                    appendInfo(activeMacs.toString());
                }
            } catch (Exception ex) {}
        }
        
        return activeMacs.isEmpty();
    }
    
    /**
     * Wakes every waiter on the mutex so that each loop can see isCanceled() and exit.
     */
    protected void onCancel() {
        synchronized(mutex) {
            mutex.notifyAll();
        }
    }
    
    private class RebootActionInterceptor implements ActionCommandInterceptor {
        private boolean rebootStarted;
        private RebootOptionsPanel rebootPanel;
        
        public RebootActionInterceptor(RebootOptionsPanel rebootPanel) {
            this.rebootPanel = rebootPanel;
        }

        public void postExecution(ActionCommand command) { }

        /**
         * Always returns false, so the command's own action never runs and the click only starts
         * the reboot; if rebootPanel.reboot() returns false, the waiter stays blocked and the user
         * can click again.
         */
        public boolean preExecution(ActionCommand command) {
            if (rebootPanel.reboot()) {
                synchronized(mutex) {
                    rebootStarted = true;
                    mutex.notifyAll();
                }
            }
            return false;
        }
        
        public boolean isRebootStarted() {
            return rebootStarted;
        }
    }
    
    private class RebootPropertyChangeListener implements PropertyChangeListener {

        private boolean rebootStarted = false;
        private boolean rebootFinished = false;
        
        public void propertyChange(PropertyChangeEvent evt) {
            // Each event sets its own flag, so the order in which they arrive does not matter.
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
        
        /**
         * Both flags must be set; a started reboot that never reports finished does not count.
         */
        public boolean isRebooted() {
            return rebootStarted && rebootFinished;
        }
        
    }

}
