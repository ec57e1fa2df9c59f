/*
 * Adds the system configuration as one entry in a support zip archive. The action is enabled only
 * when the communication manager reports a system connection; this is checked at construction and
 * again each time files are added. The configuration is downloaded straight into the open zip
 * stream. If any step fails, the failure is logged and its stack trace is written into a separate
 * error entry, so the archive still records what went wrong.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.emailLogs;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.impl.FileTransferEntry;

import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EmailConfigAction extends EmailFilesAction {
  static private final Log logger = LogFactory.getLog(EmailConfigAction.class);
  public static final String name = "EmailConfigAction";

  private static final String CONFIG_FILE_NAME = "Configuration.tsd";
  private static final String ERROR_FILE_NAME = "CONFIG_BACKUP_ERROR.txt";

  private final CommunicationManager communicationManager;

  public EmailConfigAction(CommunicationManager commMngr) {
    communicationManager = commMngr;
    setEnabled(isSupportedConnection());
  }

  private DataManager getDataManager() {
    return communicationManager.getDataManager();
  }

  public boolean isSupportedConnection() {
    return communicationManager.isSystem();
  }

  @Override
  public void addFilesToStream(ZipOutputStream out) throws Exception {

    try {
      if (isSupportedConnection()) {
        out.putNextEntry(new ZipEntry(CONFIG_FILE_NAME));
        try {
          FileTransferEntry entry = new FileTransferEntry("/db/System/configxml", out);
          // The download must leave the shared zip stream open, because the caller keeps writing
          // later entries to it.
          entry.setCloseStream(false);
          getDataManager().download(entry);
        } finally {
          // The entry is closed even when the download throws, so the error entry below can start
          // cleanly.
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
