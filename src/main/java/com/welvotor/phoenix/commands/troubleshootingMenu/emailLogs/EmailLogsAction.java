/*
 * Copies the application's log files into the support zip archive. getLogFiles first collects
 * regular files in the Logs folder under the working directory whose names match fixed patterns,
 * then crash logs in the working directory itself. addFilesToStream writes each of these as a zip
 * entry named by its path relative to the working directory.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.emailLogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EmailLogsAction extends EmailFilesAction {
  public static final String name = "EmailLogsAction";

  /**
   * "(.[0-4]){0,1}" accepts the base log or one suffix such as "TSLogger.log.3". The dots are
   * unescaped, so each dot matches any character.
   */
  private static final String[] LOGS_DIR_REGEX = { "build_tags.txt", "TSCommAPI.log(.[0-4]){0,1}", "TSLogger.log(.[0-4]){0,1}" };
  /**
   * Matches any name containing "hs_err_pid" and ending in any character followed by "log".
   */
  private static final String[] WORKING_DIR_REGEX = { ".*hs_err_pid.*.log" };
  private static final String LOG_DIR = "/Logs";

  @Override
  public void addFilesToStream(ZipOutputStream out) throws Exception {
    List<File> logFiles = getLogFiles();

    // The file is copied through a 1024-byte buffer.
    byte[] buf = new byte[1024];
    for (File file : logFiles) {
      String entryName = file.getPath();
      // Strips the working directory so entries keep relative paths such as "Logs/TSLogger.log".
      entryName = entryName.replace(System.getProperty("user.dir") + File.separator, "");
      out.putNextEntry(new ZipEntry(entryName));
      try {
        InputStream in = new FileInputStream(file);
        int len;
        // read returns -1 at end of file, and the loop stops at that point.
        while ((len = in.read(buf)) > 0)
          out.write(buf, 0, len);
        in.close();
      } finally {
        // The entry is closed even when the copy fails, which leaves the stream ready for the next
        // entry.
        out.closeEntry();
      }
    }
  }

  private List<File> getLogFiles() {
    List<File> logFiles = new ArrayList<File>();
    File logDir = new File(System.getProperty("user.dir") + LOG_DIR);

    // listFiles returns null when the folder is missing; then only the working folder's files go in.
    File[] logDirFiles = logDir.listFiles();
    for (File file : logDirFiles != null ? logDirFiles : new File[0]) {
      if (file.isFile()) {
        String fileName = file.getName();
        for (String regex : LOGS_DIR_REGEX) {
          if (fileName.matches(regex)) {
            logFiles.add(file);
            // The break ensures a file matching several patterns is added only once.
            break;
          }
        }
      }
    }

    File workingDir = new File(System.getProperty("user.dir"));
    for (File file : workingDir.listFiles()) {
      if (file.isFile()) {
        String fileName = file.getName();
        for (String regex : WORKING_DIR_REGEX) {
          if (fileName.matches(regex)) {
            logFiles.add(file);
            break;
          }
        }
      }
    }

    return logFiles;
  }

}
