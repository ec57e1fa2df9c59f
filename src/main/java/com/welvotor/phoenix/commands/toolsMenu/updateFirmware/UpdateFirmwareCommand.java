/*
 * Opens the firmware upgrade dialog and, once showDialog returns, checks the firmware now on the
 * unit. The check runs on a new thread, which reloads the system properties. If the version is not
 * supported, an error dialog is shown first. If the version is not supported or the reload fails,
 * the app returns to the initial page, unlocks the system and disconnects. The command is enabled
 * only in the SYSTEM state.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.util.WelvoTorVersionControl;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Creates a new dialog to allow the selection of a new firmware file.
 */
public class UpdateFirmwareCommand extends PhoenixCommand {

    protected static Logger logger = Logger.getLogger(UpdateFirmwareCommand.class);

    @Override
    protected void doExecuteCommand() {
        try {
            new UpgradeFirmwareTaskDialog(getCommunicationManager()).showDialog();
        } catch (TSDataAccessException e) {
            // A failure to build the dialog is only logged, and the version check below still
            // starts.
            logger.error("Failed to run the command", e);
        }

        // load properties to find out if the new firmware is supported
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Read off the event thread, so the unit query does not block the UI.
                    TSProperties properties = TSPropertiesLoader
                            .getSystemProperties(getCommunicationManager());
                    int version = properties.getFirmwareVersionAsInt();
                    WelvoTorVersionControl versionControl = new WelvoTorVersionControl();
                    logger.info("Check if the new firmware is a valid version: " + version);
                    // if the firmware version is no longer supported, inform the user that the connection will be closed
                    if (!versionControl.isSupportedVersion(version)) {

                        // The flag asks for the unsupported-firmware message before disconnecting.
                        closeConnection(true);
                    }
                } catch (TSDataAccessException e) {
                    logger.error("Failed to reload system properties...return to initial page", e);
                    // A failed reload disconnects without the firmware message, since no version
                    // is known.
                    closeConnection(false);
                }
            }
        }).start();
    }

    /**
     * All UI and connection teardown is queued on the event thread. An unlock failure is only
     * logged, and disconnect runs regardless.
     */
    private void closeConnection(final boolean displayInvalidFWDialog) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (displayInvalidFWDialog) {
                    GenericErrorDialog errorDialog = new GenericErrorDialog("SYSTEM_FIRMWARE_CHANGE_NOT_SUPPORTED_TEXT");
                    errorDialog.showDialog();
                }
                getApplicationWindow().showPage("initialView");
                try {
                    getCommunicationManager().unlockSystem();
                } catch (TSDataAccessException e) {
                    logger.error("Failed to unlock system", e);
                }
                // disconnect the WelvoTor
                getCommunicationManager().disconnect();
            }
        });

    }

    @Override
    public boolean isEnabled(CommandState newState) {
        // Only a connected system can be upgraded; INITIAL, FILE and any other state disable the
        // command.
        switch (newState) {
        case INITIAL:
            return false;
        case FILE:
            return false;
        case SYSTEM:
            return true;
        default:
            return false;
        }
    }
}
