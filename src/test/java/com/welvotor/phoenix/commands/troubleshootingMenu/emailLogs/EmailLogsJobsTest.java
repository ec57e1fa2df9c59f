package com.welvotor.phoenix.commands.troubleshootingMenu.emailLogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.welvotor.phoenix.ProgramContext;
import com.welvotor.phoenix.data.CommunicationManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

/**
 * Troubleshooting > E-mail Logs without a window: the archive the dialog builds holds the program's log, written where
 * the program's logging puts it, and is deleted again as Cancel does.
 */
class EmailLogsJobsTest {

	@Test
	void archiveHoldsTheProgramsLog() throws Exception {
		ApplicationContext context = ProgramContext.load();
		// A log line is written first, so the log file exists and has content before the archive
		// is built.
		Logger.getLogger(EmailLogsJobsTest.class).info("e-mail logs test");

		// as EmailLogsCommand fills the dialog's model, with nothing open
		EmailFilesHelper helper = new EmailFilesHelper();
		// Nothing is open, so the archive is expected to hold the log alone.
		helper.addAction(EmailConfigAction.name, new EmailConfigAction(context.getBean("communicationManager", CommunicationManager.class)));
		helper.addAction(EmailLogsAction.name, new EmailLogsAction());
		helper.createArchive();

		List<String> entries = new ArrayList<String>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(helper.getArchiveName()))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;)
				entries.add(entry.getName());
		}
		// An exact list: any extra entry, such as a configuration, fails the test.
		assertEquals(List.of("Logs/TSLogger.log"), entries);
		// Cancel's deletion; without it the archive would stay in the working folder.
		helper.deleteLogsArchive();
		assertFalse(new File(helper.getArchiveName()).exists());
	}
}
