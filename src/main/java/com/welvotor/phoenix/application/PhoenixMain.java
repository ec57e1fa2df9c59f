/*
 * Starts the desktop application. It logs a version string read from the package manifest and
 * keeps a lone command-line argument as a file path that getFileToOpen returns later. It then
 * launches the rich client from a classpath context file, logging any RuntimeException from
 * startup instead of letting it propagate.
 */
package com.welvotor.phoenix.application;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.application.ApplicationLauncher;

public class PhoenixMain {

	private static final Log logger = LogFactory.getLog(PhoenixMain.class);

	private static String fileToOpen = null;

	public static String getApplicationVersion() {
		Package p = PhoenixMain.class.getPackage();
		// Both manifest attributes must be present, e.g. spec "2" and impl "5" give "2.5"; if
		// either is missing the fixed fallback is returned.
		if(p.getSpecificationVersion() != null && p.getImplementationVersion() != null) {
			return p.getSpecificationVersion() + "." + p.getImplementationVersion();
		} else {
			return "Dev Version";
		}
	}

	public static void main(String[] args) {
		logger.info("Phoenix starting up version: " + getApplicationVersion());

		// With any other argument count, fileToOpen stays null.
		if(args.length == 1)
			fileToOpen = args[0];

		String rootContextDirectoryClassPath = "/context";
		String richclientApplicationContextPath = rootContextDirectoryClassPath + "/richclient-application-context.xml";

		try {
			new ApplicationLauncher(new String[] { richclientApplicationContextPath });
		} catch (RuntimeException re) {
			logger.error("RuntimeException during startup", re);
		}
	}

	public static String getFileToOpen() {
		return fileToOpen;
	}
}
