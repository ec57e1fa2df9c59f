/*
 * Pushes a configuration file from disk to a selected system. onFinish connects and authenticates
 * through connectToSystem, then transferFile lets the user pick a file and hands the upload to a
 * progress dialog. The background task checks the file against the connected firmware version and
 * uploads it to the system config path. It then pauses so the system can clone the file, and tells
 * the user a reboot is needed. The connection is closed either when the file chooser is not
 * approved or in the upload task's finally block.
 */
package com.welvotor.ui.commands.troubleshootingMenu.pushConfig;

import com.welvotor.comm.api.TSBinaryWrapper;
import com.welvotor.comm.api.TSUtils;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.FileTransferEntry;
import com.welvotor.ui.commands.AuthenticationDialog;
import com.welvotor.ui.commands.fileMenu.saveToWelvoTor.SelectWelvoTorDialog;
import com.welvotor.phoenix.commands.fileMenu.saveToWelvoTor.TSSystemHolder;
import com.welvotor.ui.commands.toolsMenu.updateFirmware.AbstractSystemBackupTask;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.GenericInfoDialog;
import com.welvotor.ui.dialog.GenericProgressDialog;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.PhoenixComponentFactory;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PushConfigDialog extends SelectWelvoTorDialog {
    private static final Log logger = LogFactory.getLog(PushConfigDialog.class);
    private static final String CONFIG_UPLOAD_PATH = "/db/System/config";
    /**
     * This is the pause after the upload, in milliseconds: 20000 is 20 seconds.
     */
    private static final long CONFIG_CLONE_WAIT = 20000L;

    public PushConfigDialog(CommunicationManager communicationManager) {
        super(communicationManager);
    }

    @Override
    protected JComponent createDialogContentPane() {
        MiGLayoutBuilder builder = new MiGLayoutBuilder("gapy 10, ins 0, fill");
        builder.add(getComponentFactory().createLabel("PushConfigDialog.info"));
        builder.row();
        // The base dialog's selection content sits under the info label and takes the remaining
        // space.
        builder.add(super.createDialogContentPane(), "grow");
        return builder.getPanel();
    }

    private boolean connectToSystem() {
        TSSystemHolder selectedSystem = getSelectedSystem();
        // With no selected system, no connection is attempted and onFinish returns false.
        if (selectedSystem == null)
            return false;

        CommunicationManager communicationManager = getCommunicationManager();
        // A selection that is neither auto-detected nor explicit makes no connect call, so the
        // isConnected check below decides from whatever connection already exists.
        if (selectedSystem.isAutoDetect())
            communicationManager.connect(selectedSystem.getSystem());
        else if (selectedSystem.isExplicit())
            communicationManager.connect(selectedSystem.getAddress(), selectedSystem.getPort());

        if (!communicationManager.isConnected()) {
            AWTEventThreadHelper.showDialog(new GenericErrorDialog("SAVE_TO_TS_Error"));
            return false;
        }

        // An unsuccessful authentication or a TSDataAccessException both end in a disconnect.
        AuthenticationDialog dialog = new AuthenticationDialog(communicationManager, false);
        try {
            dialog.showDialogIfRequired();
            if (!dialog.isSuccessful())
                communicationManager.disconnect();

        } catch (TSDataAccessException e) {
            AWTEventThreadHelper.showDialog(new GenericErrorDialog("SAVE_TO_TS_Error"));
            communicationManager.disconnect();
        }
        return true;
    }

    private void transferFile() {
        final CommunicationManager communicationManager = getCommunicationManager();

        //Chooses the backup directory as default if it exists
        File defaultDir = new File(System.getProperty("user.dir"));
        try {
            // Any error while looking up the backup directory is logged, and the chooser falls
            // back to the working directory.
            File file = AbstractSystemBackupTask.getBackupDirectory(getDb(), false, false);
            if (file != null) {
                defaultDir = new File(file, "backup_6_12\\sys");
            }
        } catch (Exception e) {
            logger.error("Could not check if a system backup exists", e);
        }

        final JFileChooser chooser = PhoenixComponentFactory.createFileChooser(defaultDir);

        // The chooser is modal over this dialog; any result other than approval disconnects at
        // once, since no upload task will run to do so.
        int chooserStat = chooser.showOpenDialog(getDialog());
        if (chooserStat == JFileChooser.APPROVE_OPTION) {
            //Progress Dialog
            GenericProgressDialog dialog = new GenericProgressDialog(getDialog(), "PushConfigDialog.progress.title", "PushConfigDialog.progress.info");
            dialog.showAndRunLater(new Runnable() {
                public void run() {
                    File configFile = chooser.getSelectedFile();
                    InputStream in = null;
                    try {
                        // The connected system's firmware major and minor versions decide how the
                        // file is checked; a null wrapper means the file does not fit that
                        // version, and it ends in the error branch.
                        int majorVer = communicationManager.getConnectedSystem().getFWMajorVersion();
                        int minorVer = communicationManager.getConnectedSystem().getFWMinorVersion();
                        in = new FileInputStream(configFile);

                        TSBinaryWrapper wrapper = TSUtils.constructBinaryWrapper(majorVer, minorVer, in);
                        if (wrapper == null) {
                            throw new Exception("Configuration does not match firmware version");
                        }
                        // The version check was handed this stream and may have consumed it, so
                        // the upload is given a fresh stream that starts at the first byte.
                        in.close();//Have to close and reopen...
                        in = new FileInputStream(configFile);
                        FileTransferEntry entry = new FileTransferEntry(CONFIG_UPLOAD_PATH, in);
                        communicationManager.getDataManager().upload(entry);
                        logger.info("Waiting " + CONFIG_CLONE_WAIT + " milliseconds for the config to clone.");
                        try {
                            // Holding this Runnable's own monitor makes wait legal; it returns
                            // after the timeout or an earlier notify, and an interruption is only
                            // logged before the reboot notice.
                            synchronized (this) {
                                wait(CONFIG_CLONE_WAIT);
                            }
                        } catch (Exception e) {
                            logger.info("Failed to wait for " + CONFIG_CLONE_WAIT + " milliseconds to allow the config to clone", e);
                        }
                        //Reboot
                        AWTEventThreadHelper.showDialogLater(new GenericInfoDialog("PushConfigDialog.progress.title", "PushConfigDialog.rebootRequired.label"));
                    } catch (Exception e) {
                        // Every failure here, including a version mismatch or an upload error,
                        // shows the same error dialog; the return still runs the finally block.
                        logger.error(e);
                        AWTEventThreadHelper.showDialogLater(new GenericErrorDialog("IMPORT_FROM_FILE_ErrorWrongPlatform"));
                        return;
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException e) { }
                        // This runs on every path, so the connection is closed whether the upload
                        // succeeded or failed.
                        getCommunicationManager().disconnect();
                    }
                }
            });

        } else {
            getCommunicationManager().disconnect();
        }
    }

    @Override
    protected boolean onFinish() {
        // The wait cursor covers connecting, authentication and the file chooser, and it is reset
        // on both outcomes.
        getDialog().setCursor(new Cursor(Cursor.WAIT_CURSOR));

        if (connectToSystem()) {
            transferFile();

            getDialog().setCursor(Cursor.getDefaultCursor());
            return true;
        }

        getDialog().setCursor(Cursor.getDefaultCursor());
        return false;
    }

}
