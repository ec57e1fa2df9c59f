/*
 * Lets the user pick a .tsd file and then either opens it as the shared connection, when nothing
 * is connected, or imports its data into the system already connected. Both paths first call
 * convertFileIfRequired, which may convert an older file format inside a progress dialog and tells
 * the caller whether the file can now be used. Opening connects the shared communication manager,
 * opens a data session, refuses files whose hardware version is on the unsupported list and then
 * switches pages. Most failures on that path go through fileOpenFailed. Importing opens the file
 * through a separate, short-lived communication manager and calls doTransfer from it into the
 * current connection when the two systems are compatible.
 */
package com.welvotor.phoenix.commands.fileMenu;

import LanmeRex.InputFileTypes.NoUnitsFoundException;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.fileMenu.saveToWelvoTor.AbstractDataTransferCommand;
import com.welvotor.phoenix.common.support.PhoenixComponentFactory;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.common.ui.GenericInfoDialog;
import com.welvotor.phoenix.common.ui.GenericProgressDialog;
import com.welvotor.phoenix.common.ui.GenericStartableProgressDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommunicationManagerImpl;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.FileVersionControl;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class OpenConfigFileCommand extends
        AbstractDataTransferCommand {
    /**
     * Looked up once from the application services locator when the class is initialised, and used
     * only for the file filter's description.
     */
    private static MessageSourceAccessor messageSource;

    /**
     * Values read from /db/platform/box/hardwareVer are matched against this list by exact string
     * equality, so "24_CA" matches but "24 CA" or "24_ca" would not.
     */
    private static List<String> UNSUPPORTED_HW_VERSIONS = Arrays.asList("24_CA");

    static {
        messageSource =
                (MessageSourceAccessor) ApplicationServicesLocator
                        .services().getService(
                                MessageSourceAccessor.class);
    }

    /**
     * Reports a failed open. The dialog and the return to "initialView" are queued on the Swing
     * event thread, while disconnect runs at once on the calling thread, so the connection is
     * already dropped by the time the dialog appears. A null msgKey skips the dialog but still
     * returns to the initial view.
     */
    private void fileOpenFailed(final String msgKey, final Object... args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (msgKey != null) {
                    new GenericErrorDialog(msgKey, args).showDialog();
                }
                getApplicationWindow().showPage("initialView");
            }
        });
        getCommunicationManager().disconnect();
    }

    @Override
    protected void doExecuteCommand() {
        JFileChooser fileChooser = getFileChooser();

        int returnVal =
                fileChooser.showOpenDialog(getApplicationWindow().getControl());

        if (JFileChooser.APPROVE_OPTION == returnVal) {
            File file = fileChooser.getSelectedFile();
            // Chooses the action from the connection state: with no connection the file becomes
            // the current connection, otherwise its contents are merged into the connected system.
            if (!getCommunicationManager().isConnected()) {
                openFile(file);
            } else {
                importFile(file);
            }
        }
    }

    private JFileChooser getFileChooser() {
        // The chooser is created by the component factory with the settings key
        // "/userSettings/lastFileOpenPath", the same key SaveToFileCommand passes.
        JFileChooser fileChooser =
                PhoenixComponentFactory
                        .createFileChooser("/userSettings/lastFileOpenPath");
        // Removes the "All files" choice so the .tsd filter below is the only one offered.
        fileChooser.setAcceptAllFileFilterUsed(false);
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                //Only interested in directories and files with tsd extension
                if (file.isDirectory()) {
                    return true;
                }
                String path = file.getPath();
                // Lower-casing makes the extension check case-insensitive: "DATA.TSD" is accepted,
                // "data.tsd.bak" is not.
                return (path.toLowerCase().endsWith(".tsd"));
            }

            @Override
            public String getDescription() {
                return messageSource.getMessage("Dialog_OpenTSD_title");
            }
        };
        fileChooser.setFileFilter(filter);

        return fileChooser;
    }

    /**
     * Opens a file as the shared connection. A missing file reports CONNECT_ERROR_MSG at once. A
     * cancelled or failed conversion returns without any message. If connect returns false,
     * nothing further happens and no dialog is shown.
     */
    public void openFile(final File file) {
        if (!file.exists()) {
            logger.error("File doesn't exist");
            fileOpenFailed("CONNECT_ERROR_MSG", file.getPath());
            return;
        }

        // No connection exists yet at this point, so returning needs no disconnect;
        // convertFileIfRequired has already shown any conversion error.
        if (!convertFileIfRequired(file)) {
            return;
        }

        if (getCommunicationManager().connect(file)) {
            try {
                // A session is needed before any data can be read for the version check below; if
                // it cannot be opened, the connection is dropped before the error is reported.
                getCommunicationManager().getDataManager().openSession();
            } catch (TSDataAccessException e) {
                logger.error("Failed to open file session", e);
                getCommunicationManager().disconnect();
                fileOpenFailed("CONNECT_ERROR_MSG", file.getPath());
                return;
            }

            //Perform a version check now that opened the file contents
            try {
                DataBunch bunch = new DataBunch();
                bunch.add(
                        new DataEntry("/db/platform/box/hardwareVer"),
                        true);
                // Fills in the value of the single requested entry, which the loop then checks.
                getDataManager().get(bunch);
                for (DataEntry entry : bunch.getEntries()) {
                    if (UNSUPPORTED_HW_VERSIONS.contains(entry.getValue())) {
                        logger.error("Hardware version not supported: "
                                + entry.getValue());

                        getCommunicationManager().disconnect();

                        //Hide _ in the hardware version
                        String hwVerStr = entry.getValue().replaceAll("_", " ");
                        fileOpenFailed(
                                "openConfigFileCommand.unsupportedVersion.error",
                                hwVerStr);

                        return;
                    }
                }
            } catch (TSDataAccessException e) {
                // No explicit disconnect here, unlike the other failure paths; the one inside
                // fileOpenFailed is the one that closes the connection.
                logger.error("Failed to check hardware versions are supported", e);
                fileOpenFailed("CONNECT_ERROR_MSG", file.getPath());
                return;
            }

            // Only reached when the version check passes: the page switch is queued on the event
            // thread, closing the current page and showing "About".
            SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        getApplicationWindow().getPage().close();
                        getApplicationWindow().showPage("About");
                    }
            });
        }
    }

    public void importFile(final File file) {
        // The active view's id is captured before the switch to "EmptyView" so that it can be
        // shown again at the end. This requires an active page component to exist.
        String currentView =
                getApplicationWindow().getPage().getActiveComponent().getId();
        // A missing file only shows an error dialog; the current connection stays untouched.
        if (!file.exists()) {
            AWTEventThreadHelper.showDialog(new GenericErrorDialog(
                    "CONNECT_ERROR_MSG", file.getPath()));
            return;
        }

        if (!convertFileIfRequired(file)) {
            return;
        }

        // An empty page is shown while the import runs.
        getApplicationWindow().showPage("EmptyView");

        new GenericProgressDialog(getApplicationWindow().getControl(),
                "IMPORT_FROM_FILE_Dialog_title", "IMPORT_FROM_FILE_Wait",
                new Runnable() {
                    @Override
                    public void run() {
                        // A separate manager keeps the file's connection apart from the shared
                        // one, which is the target of the transfer.
                        CommunicationManager fileCommMgr =
                                new CommunicationManagerImpl();
                        try {
                            // If connect returns false, no message is shown, but the finally block
                            // still disconnects.
                            if (fileCommMgr.connect(file)) {
                                fileCommMgr.getDataManager().openSession();
                                if (areSystemsCompatible(fileCommMgr,
                                        getCommunicationManager())) {
                                    doTransfer(fileCommMgr,
                                            getCommunicationManager());
                                    AWTEventThreadHelper
                                            .showDialog(new GenericInfoDialog(
                                                    "IMPORT_FROM_FILE_Dialog_title",
                                                    "IMPORT_FROM_FILE_Done"));
                                } else {
                                    AWTEventThreadHelper
                                            .showDialog(new GenericErrorDialog(
                                                    "IMPORT_FROM_FILE_ErrorWrongPlatform"));
                                }
                            }
                        } catch (TSDataAccessException e) {
                            AWTEventThreadHelper
                                    .showDialog(new GenericErrorDialog(
                                            "IMPORT_FROM_FILE_Error"));
                        } finally {
                            // Runs on every outcome, including incompatible systems and
                            // exceptions, so the file connection never outlives the import.
                            fileCommMgr.disconnect();
                        }
                    }
                });

        // Returns to the view captured at the start, once the progress dialog constructor has
        // returned.
        getApplicationWindow().showPage(currentView);
    }

    /**
     * Returns true when the file needs no conversion or has been converted. It returns false when
     * the user cancels the dialog, or when the file still needs conversion afterwards. Errors
     * thrown by convertFile are caught and reported inside the runnable, so the caller never sees
     * them. Success is judged only by reading the file version again.
     */
    private boolean convertFileIfRequired(final File file) {
        final FileVersionControl.FileVersion version =
                FileVersionControl.getFileVersion(file);
        logger.info("Try to open a file with version: " + version);
        if (FileVersionControl.isConversionRequired(version)) {
            final GenericStartableProgressDialog convertDlg =
                    new GenericStartableProgressDialog(getApplicationWindow()
                            .getControl(),
                            "ConvertFileDialog_title",
                            "ConvertFileDialog_warning",
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FileVersionControl.convertFile(version,
                                                file);
                                    } catch (NoUnitsFoundException e) {
                                        // A file with no units gets its own message; any other
                                        // exception falls through to the generic conversion-failed
                                        // message.
                                        logger
                                                .error("File conversion failed",
                                                        e);
                                        AWTEventThreadHelper
                                                .showDialog(new GenericErrorDialog(
                                                        "ConvertFileDialog_failedNoUnits"));
                                    } catch (Exception e) {
                                        logger
                                                .error("File conversion failed",
                                                        e);
                                        AWTEventThreadHelper
                                                .showDialog(new GenericErrorDialog(
                                                        "ConvertFileDialog_failed"));
                                    }
                                }
                            });

            AWTEventThreadHelper.showDialog(convertDlg);

            // The cancel flag is read after showDialog returns; a cancelled conversion leaves the
            // file as it was and opens nothing.
            if (convertDlg.isCanceled()) {
                return false;
            }

            // Re-reading the version from disk is what detects a failed conversion, since the
            // runnable swallows its exceptions.
            FileVersionControl.FileVersion newVersion =
                    FileVersionControl.getFileVersion(file);

            if (FileVersionControl.isConversionRequired(newVersion)) {
                // conversion failed
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isEnabled(CommandState newState) {
        // Open/import is offered in the INITIAL and SYSTEM states and disabled in the FILE state.
        switch (newState) {
        case INITIAL:
            return true;
        case FILE:
            return false;
        case SYSTEM:
            return true;
        }
        // Reached only for a state not listed in the switch.
        return false;
    }

}
