/*
 * Lets the user lock the system's file system in one of two ways, immediately or through an
 * asynchronous lock that completes on lockdown, or cancel. The two commands and onCancel set the
 * canceled and systemLocked flags, which a caller reads after the dialog closes. lockInProgress
 * tracks a pending asynchronous lock, so that Lock Now or cancel can stop it first. While that
 * lock is pending, the normal buttons are swapped for a progress bar with its own Lock Now and
 * Cancel buttons, and the dialog closes when the observer reports every unit locked.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.AsyncCommandEntry;
import com.welvotor.phoenix.data.impl.AsyncSequenceObserver;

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
    private boolean lockInProgress = false;
    
    private ActionCommand lockNowCommand = new LockNowCommand();
    private ActionCommand lockOnLockdownCommand = new LockOnLockdownCommand();
    
    private JLabel progressLabel;
    private JProgressBar progressBar;
    
    /**
     * Duplicate Lock Now and Cancel buttons, shown only while an asynchronous lock waits, because
     * the normal button bar is hidden then.
     */
    private JComponent cancelProgressButton, lockNowProgressButton, buttonBar;
    
    public LockFileSystemDialog(CommunicationManager communicationManager) {
        super();
        setTitle(getMessage("LockFileSystemDialog.title"));
        setParentComponent(getActiveWindow().getControl());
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
        // Every extra component starts hidden and uses hidemode 3, so it takes no space until
        // toggleButtonVisible flips them all together.
        JPanel panel = getComponentFactory().createPanel(new MigLayout("fillx, flowy"));
        
        progressLabel = new JLabel(getMessage("ONE_MOMENT_PLEASE"));
        progressLabel.setVisible(false);
        panel.add(progressLabel, "hidemode 3");
        
        progressBar = new JProgressBar();
        progressBar.setVisible(false);
        progressBar.setIndeterminate(true);
        panel.add(progressBar, "split 3, flowx, growx, hidemode 3");
        
        getCommandConfigurer().configure(lockNowCommand);
        lockNowProgressButton = lockNowCommand.createButton();
        lockNowProgressButton.setVisible(false);
        panel.add(lockNowProgressButton, "hidemode 3");

        getCommandConfigurer().configure(getCancelCommand());
        cancelProgressButton = getCancelCommand().createButton();
        cancelProgressButton.setVisible(false);
        panel.add(cancelProgressButton, "hidemode 3");
        
        buttonBar = super.createButtonBar();
        panel.add(buttonBar, "alignx center, hidemode 3");
        return panel;
    }
    
    
    
    /**
     * Flips each component's visibility instead of setting it, so it relies on the initial state
     * from createButtonBar; it is called only from LockOnLockdownCommand.
     */
    private void toggleButtonVisible() {
        buttonBar.setVisible(!buttonBar.isVisible());
        progressLabel.setVisible(!progressLabel.isVisible());
        progressBar.setVisible(!progressBar.isVisible());
        cancelProgressButton.setVisible(!cancelProgressButton.isVisible());
        lockNowProgressButton.setVisible(!lockNowProgressButton.isVisible());
        
    }
    
    /**
     * Returning false keeps the dialog open on finish; the commands and cancel close it instead.
     */
    protected boolean onFinish() {
        return false;	
    }
    
    public boolean isCanceled() {
        return canceled;
    }
    
    public boolean isSystemLocked() {
        return systemLocked;
    }
    
    protected void onCancel() {
        try {
            if(lockInProgress) {
                //Cancel on dialog, unlock the system without locking it first
                communicationManager.getDataManager().lockFileSystemOnLockdown(null);
            }
        } catch (TSDataAccessException e) {
            logger.error("Failed to unlock the file system and stop the asyn lock file system", e);
        }
        // Cancel always reports not locked, whether or not the stop request succeeded.
        canceled = true;
        systemLocked = false;
        super.onCancel();
    }

    private class LockNowCommand extends ActionCommand {
        public LockNowCommand() {
            super("LockFileSystemDialog.lockNow");
        }
        protected void doExecuteCommand() {
            try {
                // A pending asynchronous lock is stopped first, as in onCancel, before the
                // synchronous lock.
                if(lockInProgress) {
                    communicationManager.getDataManager().lockFileSystemOnLockdown(null);
                }
                communicationManager.getDataManager().lockFileSystem();
                systemLocked = true;
            } catch (TSDataAccessException e) {
                logger.error("Failed to lock the file system", e);
                systemLocked = false;
            }
            // The dialog closes whether or not the lock succeeded; systemLocked tells the caller
            // which.
            dispose();
        }
    }
    
    private class LockOnLockdownCommand extends ActionCommand implements AsyncSequenceObserver {
        public LockOnLockdownCommand() {
            super("LockFileSystemDialog.lockOnLockdown");
        }
        protected void doExecuteCommand() {
            try {
                // Set before the request, so a cancel or Lock Now arriving while the lock waits
                // stops it.
                lockInProgress = true;
                communicationManager.getDataManager().lockFileSystemOnLockdown(this);
                toggleButtonVisible();
            } catch (TSDataAccessException e) {
                logger.error("Failed to start the async lock file system", e);
                systemLocked = false;
                dispose();
            }
        }
        /**
         * Other responses are ignored; only the trimmed, case-insensitive All Units Locked text
         * completes the lock and closes the dialog.
         */
        public void sequenceEvent(AsyncCommandEntry command, String seqID, String response) {
            if(response.trim().equalsIgnoreCase("All Units Locked")) {
                lockInProgress = false;
                systemLocked = true;
                dispose();
            }
        }
    }

}
