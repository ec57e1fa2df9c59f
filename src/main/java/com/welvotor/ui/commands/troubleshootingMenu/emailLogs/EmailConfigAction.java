/*
 * Adds the connected system's configuration to a support zip archive. It is enabled only when the
 * communication manager reports a system connection. The data is downloaded straight into a zip
 * entry, and any failure is recorded as an error entry inside the archive instead of stopping
 * archive creation.
 */
package com.welvotor.ui.commands.troubleshootingMenu.emailLogs;

import com.welvotor.phoenix.commands.troubleshootingMenu.emailLogs.EmailFilesAction;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.impl.FileTransferEntry;

import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EmailConfigAction extends EmailFilesAction {
    private static final Log logger = LogFactory.getLog(EmailConfigAction.class);
    public static final String name = "EmailConfigAction";
    private static final String CONFIG_FILE_NAME = "Configuration.tsd";
    private static final String ERROR_FILE_NAME = "CONFIG_BACKUP_ERROR.txt";
    private final CommunicationManager communicationManager;

    public EmailConfigAction(final CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
        // Enabled state is set once, at construction, from the connection type at that moment.
        setEnabled(isSupportedConnection());
    }

    private DataManager getDataManager() {
        return communicationManager.getDataManager();
    }

    public boolean isSupportedConnection() {
        return communicationManager.isSystem();
    }

    /**
     * When no system is connected, nothing is written and no error entry is added.
     */
    public void addFilesToStream(ZipOutputStream out) throws Exception {
        try {
            if (isSupportedConnection()) {
                out.putNextEntry(new ZipEntry(CONFIG_FILE_NAME));
                try {
                    FileTransferEntry entry = new FileTransferEntry("/db/System/configxml", out);
                    // The zip stream must stay open after the download so that later actions can
                    // still add entries to it.
                    entry.setCloseStream(false);
                    getDataManager().download(entry);
                } finally {
                    // Closing the entry in finally keeps the zip stream usable even when the
                    // download throws.
                    out.closeEntry();
                }
            }
        } catch (Throwable e) {
            logger.error("Failed to create log file", e);
            out.putNextEntry(new ZipEntry(ERROR_FILE_NAME));
            e.printStackTrace(new PrintStream(out));
            out.closeEntry();
        }
    }
}
