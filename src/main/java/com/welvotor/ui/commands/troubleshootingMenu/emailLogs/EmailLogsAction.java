/*
 * Adds the client's log files to the support zip. It picks files in the working directory's Logs
 * folder and in the working directory itself by filename regex. Each file is copied into its own
 * entry, named by its path relative to the working directory.
 */
package com.welvotor.ui.commands.troubleshootingMenu.emailLogs;

import com.welvotor.phoenix.commands.troubleshootingMenu.emailLogs.EmailFilesAction;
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
	 * Matches build_tags.txt, and TSCommAPI.log or TSLogger.log, each optionally followed by any
	 * one character and a digit 0 to 4, as in TSLogger.log.3.
	 */
	private static final String[] LOGS_DIR_REGEX = {"build_tags.txt", "TSCommAPI.log(.[0-4]){0,1}", "TSLogger.log(.[0-4]){0,1}"};
	/**
	 * Matches any file name containing hs_err_pid and ending in a character followed by log.
	 */
	private static final String[] WORKING_DIR_REGEX = {".*hs_err_pid.*.log"};
	private static final String LOG_DIR = "\\Logs";
	
	@Override
	public void addFilesToStream(ZipOutputStream out) throws Exception {
		List<File> logFiles = getLogFiles();

		// The copy uses a 1 KB buffer reused for all files.
		byte[] buf = new byte[1024];

		for (File file : logFiles) {
			String entryName = file.getPath();
			// Removes the working-directory prefix, so C:\App\Logs\TSLogger.log becomes the entry
			// Logs\TSLogger.log.
			entryName = entryName.replace(System.getProperty("user.dir") + "\\", "");
			out.putNextEntry(new ZipEntry(entryName));
			try {
				InputStream in = new FileInputStream(file);
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
			} finally {
				out.closeEntry();
			}
		}
	}
	
	/**
	 * Only regular files are kept, and a missing Logs folder gives an empty list for that folder.
	 * The break stops at the first matching pattern, so a file is added once.
	 */
	private List<File> getLogFiles() {
        List<File> logFiles = new ArrayList<File>();

        File logDir = new File(System.getProperty("user.dir") + LOG_DIR);
        File[] logDirFiles = logDir.listFiles();
        if (logDirFiles == null) {
            logDirFiles = new File[0];
        }
        for (File file : logDirFiles) {
            if (file.isFile()) {
                String fileName = file.getName();
                for (String regex : LOGS_DIR_REGEX) {
                    if (fileName.matches(regex)) {
                        logFiles.add(file);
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
