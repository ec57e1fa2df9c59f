/*
 * Checks FileDataManagerImpl on a configuration file that is either plain XML or a zip archive. It
 * reads values by XPath and writes changes back with commit, which a second manager on the same
 * file then reads. It checks the errors for an unknown path, for a set on a node that does not
 * exist and for an archive without a CONFIG entry. On systems that list open descriptors under
 * /proc/self/fd, it also checks that commit and reload leave the file closed.
 */
package com.welvotor.phoenix.data.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.welvotor.phoenix.data.TSDataAccessException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDataManagerImplTest {

	/**
	 * Two localExt elements, so that a positional path such as localExt[2] selects Bob and not
	 * Ann.
	 */
	private static final String CONFIG = "<db><System><name>Office</name></System>"
			+ "<localExt id=\"1\"><firstName>Ann</firstName></localExt>"
			+ "<localExt id=\"2\"><firstName>Bob</firstName></localExt></db>";

	@TempDir
	Path dir;

	@Test
	void plainXmlSetCommitAndReopen() throws Exception {
		File file = dir.resolve("plain.tsd").toFile();
		Files.write(file.toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));

		// openSession must run before get or set, because it is the call that reads the file.
		FileDataManagerImpl manager = new FileDataManagerImpl(file);
		manager.openSession();
		assertEquals("Bob", manager.get("/db/localExt[2]/firstName"));

		manager.set("/db/localExt[2]/firstName", "Carl");
		assertTrue(manager.isDirty());
		// Commit writes the change to disk and clears the dirty flag; the second manager below
		// reads the file fresh to show the write took effect.
		manager.commit();
		assertFalse(manager.isDirty());

		FileDataManagerImpl reopened = new FileDataManagerImpl(file);
		reopened.openSession();
		assertEquals("Carl", reopened.get("/db/localExt[2]/firstName"));
		assertEquals("Ann", reopened.get("/db/localExt[1]/firstName"));
	}

	@Test
	void zippedConfigurationAndErrors() throws Exception {
		File file = dir.resolve("zipped.tsd").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// The manager looks for an entry named CONFIG inside the archive; the next case shows
			// that an archive without it fails.
			out.putNextEntry(new ZipEntry("CONFIG"));
			out.write(CONFIG.getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		FileDataManagerImpl manager = new FileDataManagerImpl(file);
		manager.openSession();
		assertEquals("Office", manager.get("/db/System/name"));
		// Neither a missing leaf nor a set on localExt[9] (only two exist) yields null or creates
		// a node; both throw TSDataAccessException.
		assertThrows(TSDataAccessException.class, () -> manager.get("/db/System/missing"));
		assertThrows(TSDataAccessException.class, () -> manager.set("/db/localExt[9]/firstName", "X"));

		File noConfig = dir.resolve("noconfig.tsd").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(noConfig))) {
			out.putNextEntry(new ZipEntry("OTHER"));
			out.closeEntry();
		}
		// The error comes from openSession, not the constructor, because the archive is only read
		// when a session opens.
		assertThrows(TSDataAccessException.class, () -> new FileDataManagerImpl(noConfig).openSession());
	}

	/** File > Open and Reload of a saved (zipped) file let go of the file once it is read. */
	@Test
	void openingAZippedFileLeavesItClosed() throws Exception {
		File proc = new File("/proc/self/fd");
		// The check below reads /proc/self/fd, so the test is skipped where that directory does
		// not exist.
		assumeTrue(proc.isDirectory());
		File file = dir.resolve("saved.tsd").toFile();
		Files.write(file.toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
		FileDataManagerImpl manager = new FileDataManagerImpl(file);
		manager.openSession();
		// Commit writes the file and reload reads it back, and both must release it; the get
		// confirms the reload produced readable data.
		manager.commit();
		manager.reload();
		assertEquals("Office", manager.get("/db/System/name"));
		// Each entry is one descriptor this process holds open; none may resolve to the
		// configuration file.
		for (File fd : proc.listFiles()) {
			try {
				assertFalse(Files.isSameFile(fd.toPath(), file.toPath()), "still open: " + file);
			} catch (java.io.IOException gone) {
				// closed while listed
			}
		}
	}
}
