/*
 * Serves configuration values from a local file instead of a live connection. openSession loads
 * the file, read either as a zip holding a CONFIG entry or as plain XML, into one in-memory dom4j
 * document, and get and set then query that document by path. Edits stay in memory, flagged by
 * isDirty, until commit writes the whole document back to the connected file as a zip. Session,
 * commit, reload and per-path updates are announced to listeners through the inherited fire
 * methods. Credentials, timeouts, commands, transfers, file system locks and refresh either do
 * nothing here or throw UnsupportedOperationException.
 */
package com.welvotor.phoenix.data.impl;

import com.welvotor.phoenix.data.FileTransferMonitor;
import com.welvotor.phoenix.data.TSDataAccessException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class FileDataManagerImpl extends AbstractDataManager {

	private static Log logger = LogFactory.getLog(FileDataManagerImpl.class);

	private File connectedFile;
	/**
	 * Null until openSession succeeds; get and set dereference it, so a session must be open
	 * first.
	 */
	private Document document;
	/**
	 * Set by any set call that changes a node's text, and cleared only by commit.
	 */
	private boolean isDirty = false;

	public FileDataManagerImpl(File connectedFile) {
		this.connectedFile = connectedFile;
	}

	public void clearCredentials() {
	}

	public void setCredentials(String user, String password) {
	}

	public String getUser() {
		return "";
	}

	public String getPassword() {
		return "";
	}

	/**
	 * Leaves the document loaded; the closed event carries the file that was connected.
	 */
	public void closeSession(boolean commit) throws TSDataAccessException {
		File file = connectedFile;
		if (commit) {
			commit();
		}
		firePropertyChangeEvent("DB_SESSION_CLOSED", null, file);
	}

	public void resetTimeout() {
	}

	/**
	 * Always writes the zip form, even when the file was opened as plain XML, so the first commit
	 * converts a plain XML file into a zip.
	 */
	public void commit() throws TSDataAccessException {
		File file = connectedFile;
		saveToFile(file);
		isDirty = false;
		firePropertyChangeEvent("DB_COMMIT", null, null);
	}

	/**
	 * Copies the file as it is on disk, so edits that have not been committed are not part of the
	 * backup.
	 */
	public void createBackupFile(File file, FileTransferMonitor monitor)
			throws TSDataAccessException {
		logger.info("Creating backup file: " + file.getAbsolutePath());
		try {
			copyFile(connectedFile, file);
		} catch (IOException e) {
			throw new TSDataAccessException("Failed to create backup file: "
					+ file.getAbsolutePath(), e);
		}
	}

	/**
	 * Copies the whole source, from byte 0 up to its current size, into target, creating or
	 * overwriting it.
	 */
	private void copyFile(File source, File target) throws IOException {
		FileChannel srcChannel = new FileInputStream(source).getChannel();
		FileChannel dstChannel = new FileOutputStream(target).getChannel();
		dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
		srcChannel.close();
		dstChannel.close();
	}

	public void download(FileTransferBunch bunch) throws TSDataAccessException {
		throw new UnsupportedOperationException(
				"File download not supported for files.");
	}

	public void download(FileTransferEntry entry) throws TSDataAccessException {
		throw new UnsupportedOperationException(
				"File download not supported for files.");
	}

	public CommandBunch execute(CommandBunch bunch)
			throws TSDataAccessException {
		throw new UnsupportedOperationException(
				"Command exectution not supported for files.");
	}

	public CommandEntry execute(CommandEntry entry)
			throws TSDataAccessException {
		throw new UnsupportedOperationException(
				"Command exectution not supported for files.");
	}

	public AsyncCommandEntry execute(AsyncCommandEntry entry)
			throws TSDataAccessException {
		throw new UnsupportedOperationException(
				"Command exectution not supported for files.");
	}

	public String execute(String path) throws TSDataAccessException {
		throw new UnsupportedOperationException(
				"Command exectution not supported for files.");
	}

	public String get(String path) throws TSDataAccessException {
		String correctedPath = path.replaceAll("\\[", "[@id='");
		correctedPath = correctedPath.replaceAll("\\]", "']");
		Node node = document.selectSingleNode(correctedPath);
		logger.debug("Get value for path " + correctedPath);
		if (node == null) {
			throw new TSDataAccessException(
					"The XML configuration doesn't contain the path: "
							+ correctedPath);
		}
		logger.debug("Found value for path " + correctedPath + " - "
				+ node.getText());
		return node.getText();
	}

	public DataEntry get(DataEntry entry) throws TSDataAccessException {
		entry.setValue(get(entry.getPath()));
		return entry;
	}

	/**
	 * Fills each entry in place and returns the same bunch; the first missing path throws, which
	 * leaves the later entries unfilled.
	 */
	public DataBunch get(DataBunch bunch) throws TSDataAccessException {
		for (DataEntry entry : bunch.getEntries())
			get(entry);
		return bunch;
	}

	public boolean isDirty() {
		return isDirty;
	}

	/**
	 * Dirty state is not tracked per path, so this always answers false; only the whole-document
	 * flag is kept.
	 */
	public boolean isDirty(String path) {
		logger
				.warn("isDirty for a specific path is not supported for files and always returns false");
		return false;
	}

	public boolean isDirty(DataEntry entry) {
		logger
				.warn("isDirty for a specific path is not supported for files and always returns false");
		return false;
	}

	public void lockFileSystemOnLockdown(AsyncSequenceObserver observer)
			throws TSDataAccessException {
		throw new UnsupportedOperationException(
				"Lock file system on lockdown not supported for files.");
	}

	public void lockFileSystem() throws TSDataAccessException {
		throw new UnsupportedOperationException(
				"Lock file system not supported for files.");
	}

	public void openSession() throws TSDataAccessException {
		File file = connectedFile;
		logger.info("Opening configuration file: " + file.getAbsolutePath());
		SAXReader saxReader = new SAXReader();
		// Do not resolve external entities or DTDs from the configuration file
		try {
			saxReader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			saxReader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			saxReader.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
		} catch (SAXException e) {
			// If the parser rejects one of these features, loading still continues and only a
			// warning is logged.
			logger.warn("Could not disable external entities for the XML parser", e);
		}
		// Cleared first so that a failed open does not leave the previous document in use.
		document = null;
		ZipFile zip = null;
		try {
			// The file is tried as a zip first, with its CONFIG entry holding the XML.
			zip = new ZipFile(file);
			ZipEntry entry = zip.getEntry("CONFIG");
			if (entry == null) {
				logger.error("Zip file doesn't contain a CONFIG entry");
				throw new TSDataAccessException(
						"Zip file doesn't contain a CONFIG entry");
			}
			document = saxReader.read(zip.getInputStream(entry));
		} catch (IOException e) {
			// An IOException from the zip attempt, such as the file not being a zip, falls back to
			// parsing the file itself as XML; only a failure in that second parse is reported.
			try {
				logger.info("File is not a Zip file. Try to open as a XML file");
				document = saxReader.read(file);
			} catch (DocumentException e1) {
				logger.error("Could not open configuration file "
						+ file.getAbsolutePath(), e1);
				throw new TSDataAccessException(
						"Failed opening configuration file", e1);
			}
		} catch (DocumentException e) {
			logger.error("Could not open configuration file "
					+ file.getAbsolutePath(), e);
			throw new TSDataAccessException(
					"Failed opening configuration file", e);
		} finally {
			// The document is fully parsed into memory by this point, so the zip can be closed
			// whether or not loading succeeded.
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					logger.warn("Could not close configuration file " + file.getAbsolutePath(), e);
				}
			}
		}
		firePropertyChangeEvent("DB_SESSION_OPENED", null, file);
	}

	/**
	 * Rereads the connected file and replaces the in-memory document, then signals the reload
	 * after the session-opened event.
	 */
	public void reload() throws TSDataAccessException {
		openSession();
		firePropertyChangeEvent("DB_RELOAD", null, null);
	}

	public void refresh() throws TSDataAccessException {
		throw new UnsupportedOperationException("Refresh not supported for files.");
	}

	/**
	 * Sets the entries one at a time; if one fails it throws, and the entries before it remain
	 * applied.
	 */
	public void set(DataBunch bunch) throws TSDataAccessException {
		for (DataEntry entry : bunch.getEntries())
			set(entry);
	}

	public void set(DataEntry entry) throws TSDataAccessException {
		set(entry.getPath(), entry.getValue());
	}

	/**
	 * A null value is stored as an empty string, and the path is converted as in get, with a
	 * missing node throwing. Only a real change updates the node, sets the dirty flag and fires
	 * the update event, which carries the path as given rather than the converted XPath. Writing
	 * the same text again does nothing.
	 */
	public void set(String path, String value) throws TSDataAccessException {
		if (value == null) {
			logger.warn("Setting '' instead of NULL for: " + path);
			value = "";
		}
		String correctedPath = path.replaceAll("\\[", "[@id='");
		correctedPath = correctedPath.replaceAll("\\]", "']");
		logger.debug("Set value for path " + correctedPath + " - " + value);
		Node node = document.selectSingleNode(correctedPath);
		if (node == null) {
			throw new TSDataAccessException(
					"The XML configuration doesn't contain the path: "
							+ correctedPath);
		} else {
			if (!value.equals(node.getText())) {
				node.setText(value);
				isDirty = true;
				firePathUpdatedEvent(path, value);
			} else {
				logger
						.debug("Ignoring new value since it already equals the current value "
								+ correctedPath + " - " + value);
			}
		}
	}

	public void unlockFileSystem() throws TSDataAccessException {
		throw new UnsupportedOperationException(
				"Unlock file system not supported for files.");
	}

	public void upload(FileTransferBunch bunch) throws TSDataAccessException {
		throw new UnsupportedOperationException(
				"File upload not supported for files.");
	}

	public void upload(FileTransferEntry entry) throws TSDataAccessException {
		throw new UnsupportedOperationException(
				"File upload not supported for files.");
	}

	/**
	 * Writes a pretty-printed copy of the whole document as the single CONFIG entry of a new zip
	 * at file, replacing its contents. Closing the writer closes the zip stream, which completes
	 * the archive. This method leaves the dirty flag alone; commit is what clears it.
	 */
	public void saveToFile(File file) throws TSDataAccessException {
		logger.info("Saving configuration file: " + file.getAbsolutePath());
		OutputFormat format = OutputFormat.createPrettyPrint();
		XMLWriter writer = null;
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
					file));
			out.putNextEntry(new ZipEntry("CONFIG"));
			writer = new XMLWriter(out, format);
			writer.write(document);
			writer.close();
		} catch (IOException e) {
			logger.error("Failed saving configuration file: "
					+ file.getAbsolutePath(), e);
			throw new TSDataAccessException(
					"Failed saving configuration file: "
							+ file.getAbsolutePath(), e);
		} finally {
			try {
				writer.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public String getConnectionInfo() {
		return connectedFile.getPath();
	}
}
