/*
 * Connects to a system and takes it through the checks needed before use, for subclasses that
 * supply the CommunicationManager. After a successful connect, a new thread shows the loading page
 * and runs finalizeConnection. That method locks the system, authenticates, rejects unsupported
 * hardware, reboots after completed cloning and handles firmware upgrades. It then opens a
 * session, runs the proxy and time checks, installs an HTTP authenticator and shows the About
 * page. A failing step goes through connectionFailed, which unlocks, posts an error and the
 * initial page, and disconnects.
 */
package com.welvotor.ui.commands;

import com.welvotor.comm.api.TSSystem;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.phoenix.data.impl.HTTPAuthenticator;
import com.welvotor.model.Box;
import com.welvotor.ui.commands.toolsMenu.rebootWelvoTor.RebootWelvoTorCommand;
import com.welvotor.ui.commands.toolsMenu.updateFirmware.AbstractSystemBackupTask;
import com.welvotor.ui.commands.toolsMenu.updateFirmware.RecoveryUploadTaskDialog;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.util.firmware.FirmwareUpgradeHelper;

import java.net.Authenticator;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

public abstract class AbstractConnectToSystemDialog extends ApplicationDialog
{
    private static Log logger = 
	LogFactory.getLog(AbstractConnectToSystemDialog.class);
    
    public abstract CommunicationManager getCommunicationManager();

    protected final void connectToSystem(TSSystem system)
    {
	// Only the connect runs on the caller's thread; the remaining steps run on a new thread.
	if (getCommunicationManager().connect(system))
	{
            new Thread(new Runnable() {
                public void run() {
                    showView("LoadingView");
                    // true forces the password prompt even when the current password would pass.
                    finalizeConnection(true);
                }
            }).start();
	}
	else
	{
	    connectionFailed("CONNECT_ERROR_MSG",
		    system.getConnectionInfo());
	}
    }

    protected final void connectToSystem(String ip, int port)
    {
	if (getCommunicationManager().connect(ip, port))
	{
	    new Thread(new Runnable() 
	    {
                public void run()
                {
                    showView("LoadingView");
                    finalizeConnection(true);
		}
            }).start();
	}
	else
	{
	    // The address reaches the message as one host:port argument.
	    connectionFailed("CONNECT_ERROR_MSG", ip+":"+port);
	}
    }

    private void showView(final String viewId)
    {
	SwingUtilities.invokeLater(new Runnable() 
	{
            public void run()
            {
                getActiveWindow().showPage(viewId);
            }
        });
    }

    /**
     * Unlock errors are only logged so the disconnect still happens; a null msgKey skips the error
     * dialog but still returns to the initial page.
     */
    private void connectionFailed(final String msgKey,
	    final Object... args)
    {
	try
	{
	    getCommunicationManager().unlockSystem();
	}
	catch (Exception e)
	{
	    logger.error("Failed to unlock system", e);
	}

	SwingUtilities.invokeLater(new Runnable()
	{
	    public void run()
	    {
		if (msgKey != null)
		{
		    GenericErrorDialog errorDialog = 
			new GenericErrorDialog(msgKey, args);
	    
		    errorDialog.showDialog();
		}

		getActiveWindow().showPage("initialView");
	    }
	});

	// Runs immediately and does not wait for the posted dialog and page change.
	getCommunicationManager().disconnect();
    }

    private final void finalizeConnection(final boolean forceAuthentication)
    {
	try
	{
	    // A non-null result is an error code appended to the message key, and the system is then
	    // disconnected without the unlock that connectionFailed would do.
	    final String error = getCommunicationManager().lockSystem();
	    // Is the system in use by someone else?
	    if (error != null)
	    {
		SwingUtilities.invokeLater(new Runnable()
		{
		    public void run()
		    {
			GenericErrorDialog dlg = new GenericErrorDialog(
			"WELVOTOR_LOCKED_"+error);
			dlg.showDialog();
			getActiveWindow().showPage("initialView");
		    }
		});
		
		getCommunicationManager().disconnect();
		return;
	    }
	}
	catch (TSDataAccessException e)
	{
	    logger.error("Failed to lock system", e);
	    connectionFailed("Connect_Error");
	    return;
	}
	
	// showDialogIfRequired displays this dialog only when authentication can't be done silently.
	final AuthenticationDialog dialog = 
	    new AuthenticationDialog(getCommunicationManager(), forceAuthentication);
	
	String failureMessage = null;
	try
	{
	    dialog.showDialogIfRequired();
	}
	catch (TSDataAccessException e)
	{
	    // The result stays false after an exception because showDialogIfRequired reset it first,
	    // so Connect_Error is shown; a plain refusal passes null and shows no error.
	    failureMessage = "Connect_Error";
	}
	    
	if (!dialog.isSuccessful())
	{
	    connectionFailed(failureMessage);
	    return;
	}

	try
	{
	    boolean isUnsupportedHardwarePresent = false;
	    String HARDWARE_TYPE_PATH = "/db/platform/box[%d]/hardwareVer";
	    // The first active box whose hardware version contains either marker aborts the
	    // connection.
	    for (Box box : getCommunicationManager().getDataManager().getDb().getBox())
	    {
		if (box.isActive())
		{
		    String path = String.format(HARDWARE_TYPE_PATH, box.getBoxId());
		    String response = getCommunicationManager().getDataManager().get(path);
		    if (response.contains("CVA") || response.contains("CA"))
		    {
			connectionFailed("WELVOTOR_HARDWARE_NOT_SUPPORTED");
			return;
		    }
		}
	    }
	}
	catch (TSDataAccessException e)
	{
	    logger.error("Failed to check hardware support requirments", e);
	    connectionFailed("Connect_Error");
	    return;
	}
	
	try
	{
	    boolean isRebootRequired = false;
	    String CLONING_STATUS_PATH = "/db/platform/box[%d]/cloningStatusCommand";
	    // Each active box runs the cloning status command; one CLONING_STATUS_COMPLETED reply is
	    // enough for a single reboot after the loop.
	    for (Box box : getCommunicationManager().getDataManager().getDb().getBox())
	    {
		if (box.isActive())
		{
		    String path = String.format(CLONING_STATUS_PATH, box.getBoxId());
		    CommandEntry entry = new CommandEntry(path);
		    getCommunicationManager().getDataManager().execute(entry);
		    String cloneStatus = entry.getResponse();
		    isRebootRequired = isRebootRequired || "CLONING_STATUS_COMPLETED".equals(cloneStatus);
		}
	    }
	    if (isRebootRequired) 
	    {
		RebootWelvoTorCommand rebootCommand = new RebootWelvoTorCommand("REBOOT_REQUIRED",true);
		rebootCommand.setCommunicationManager(getCommunicationManager());
		rebootCommand.execute();
	    }
	}
	catch (TSDataAccessException e)
	{
	    logger.error("Failed to check clone status", e);
	    connectionFailed("Connect_Error");
	    return;
	}
	
	
	// After a performed upgrade, the system is unlocked and the whole sequence repeats. A
	// required-but-ignored or failed upgrade disconnects without a message, and any other outcome
	// continues setup.
	FirmwareUpgradeHelper.UpgradeAction upgradeAction = FirmwareUpgradeHelper.runFirmwareUpgradeIfRequired();
	if (upgradeAction == FirmwareUpgradeHelper.UpgradeAction.UPGRADE_PERFORMED)
	{
	    // Try to unlock the system
	    try
	    {
		getCommunicationManager().unlockSystem();
	    }
	    catch (TSDataAccessException e)
	    {
		logger.error("Failed to unlock system", e);
	    }
	    
	    // Recursive call: lock, authentication and hardware checks run again on the upgraded
	    // system, with false so the current password is accepted without a prompt.
	    finalizeConnection(false);
	}
	else if (upgradeAction == FirmwareUpgradeHelper.UpgradeAction.REQUIRED_IGNORED ||
		upgradeAction == FirmwareUpgradeHelper.UpgradeAction.UPGRADE_FAILED)
	{
	    connectionFailed(null);
	}
	else
	{
	    boolean restoreSettingsRequired = 
		AbstractSystemBackupTask.isPostUpgradeRequired(getCommunicationManager());

	    if (restoreSettingsRequired)
	    {
		AWTEventThreadHelper.showAndRunDialog(new RecoveryUploadTaskDialog(getCommunicationManager()));
	    }

	    try
	    {
		// A missing data manager takes the same failure path as a session that won't open.
		if(getCommunicationManager().getDataManager() == null)
		{
		    throw new TSDataAccessException("No Data Manager");
		}
		    
		getCommunicationManager().getDataManager().openSession();
	    }
	    catch (TSDataAccessException e)
	    {
		logger.error("Failed to open session", e);
		connectionFailed("CONNECT_ERROR_MSG", 
		        getCommunicationManager().getSystemConnectionInfo());
		return;
	    }
	    
	    // The proxy and time checks run directly on this thread, in this order, after the session
	    // is open.
	    AbstractCommand checkProxyCmd = 
		(AbstractCommand) getActiveWindow().getCommandManager().getCommand("checkProxyCommand");

	    checkProxyCmd.execute();
	    
	    AbstractCommand checkTimeCmd = 
		(AbstractCommand) getActiveWindow().getCommandManager().getCommand("checkTimeNotInSyncCommand");

	    checkTimeCmd.execute();
	    
	    String user = null;
	    try 
	    {
		user = getCommunicationManager().getDataManager().get("/db/System/name");
	    }
	    catch (TSDataAccessException e) 
	    {
		logger.error("Failed to set credentials, will use empty user", e);
	    }
	    
	    // A fixed user name is used when the read throws or returns null.
	    if (user == null) 
	    {
		user = "welvotor";
	    }
	    
	    // Sets the JVM-wide default authenticator, whose password is empty when the dialog
	    // accepted the current password without prompting.
	    Authenticator.setDefault(
		    new HTTPAuthenticator(user, dialog.getSuccessfullPassword()));

	    SwingUtilities.invokeLater(new Runnable()
	    {
		public void run()
		{
		    // The current page is closed before the About page is shown.
		    getActiveWindow().getPage().close();
		    getActiveWindow().showPage("About");
		}
	    });
	}
    }
}
