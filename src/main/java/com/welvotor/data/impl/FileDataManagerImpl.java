/*
 * Keeps a whole configuration in memory as a dom4j document loaded from one file, and serves reads
 * and writes by turning bracketed paths into XPath. openSession must run first: it parses either
 * the CONFIG entry of a zip file or, when the file is not a zip, the file as plain XML. set
 * changes node text, marks the manager dirty and fires update events; commit writes the document
 * back as a zip and clears that flag. Between startTransaction and commitTransaction or
 * revertTransaction, writes go to a pending map that get checks before the document, and only
 * commitTransaction replays them into it.
 */
package com.welvotor.data.impl;

import com.welvotor.data.FileTransferMonitor;
import com.welvotor.data.TSDataAccessException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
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

/**
 * A simple data manager implementation that works on configuration xml files.
 * <ul>
 * <li>uses the {@link #get(String)} and {@link #set(String, String)} for XML
 * access</li>
 * <li>paths are turned into xpaths, with indexes matched against the id
 * attribute</li>
 * </ul>
 * Apart from the above, nearly all methods will throw an unsupported operation
 * exception.
 */
public class FileDataManagerImpl extends AbstractDataManager {
	private static Log logger = LogFactory.getLog(FileDataManagerImpl.class);
	/**
	 * Source for openSession and target for commit; backups copy this file, not the in-memory
	 * document.
	 */
	private File connectedFile;
	private Document document;
	/**
	 * Set only when set actually changes a node's text, and cleared only by commit.
	 */
	private boolean isDirty = false;
	/**
	 * Null while no transaction is open; otherwise holds pending writes keyed by the untranslated
	 * path.
	 */
	private Map<String, String> transactionEntries = null;

	public FileDataManagerImpl(File connectedFile) {
		this.connectedFile = connectedFile;
	}

	@Override
	public void clearCredentials() {
	}

	@Override
	public void setCredentials(String user, String password) {
	}

	@Override
	public String getUser() {
		return "";
	}

	@Override
	public String getPassword() {
		return "";
	}

	@Override
	public void closeSession(boolean commit) throws TSDataAccessException {
		// When commit is false nothing is saved, and node changes remain only in memory.
		File file = this.connectedFile;
		if (commit) {
			commit();
		}
		this.firePropertyChangeEvent("DB_SESSION_CLOSED", null, file);
	}

	@Override
	public void commit() throws TSDataAccessException {
		File file = this.connectedFile;
		// The file is always rewritten in zip form, even if openSession read it as plain XML.
		saveToFile(file);
		this.isDirty = false;
		this.firePropertyChangeEvent("DB_COMMIT", null, null);
	}

	@Override
	public void createBackupFile(File backupFile, FileTransferMonitor monitor)
			throws TSDataAccessException {
		logger.info("Creating backup file: " + backupFile.getAbsolutePath());
		try {
			// The copy is taken from the file on disk, so changes not yet committed are not in the
			// backup.
			copyFile(this.connectedFile, backupFile);
		} catch (IOException e) {
			throw new TSDataAccessException("Failed to create backup file: "
					+ backupFile.getAbsolutePath(), e);
		}
	}

	private void copyFile(File in, File out) throws IOException {
		FileChannel inChannel = new FileInputStream(in).getChannel();
		FileChannel outChannel = new FileOutputStream(out).getChannel();

		// Copies the whole source, starting at position 0, into the newly created or truncated
		// target.
		outChannel.transferFrom(inChannel, 0, inChannel.size());

		inChannel.close();
		outChannel.close();
	}

	@Override
	public void download(FileTransferBunch bunch) throws TSDataAccessException {
		throw new UnsupportedOperationException("File download not supported for files.");
	}

	@Override
	public void download(FileTransferEntry entry) throws TSDataAccessException {
		throw new UnsupportedOperationException("File download not supported for files.");
	}

	@Override
	public CommandBunch execute(CommandBunch bunch) throws TSDataAccessException {
		throw new UnsupportedOperationException("Command exectution not supported for files.");
	}

	@Override
	public CommandEntry execute(CommandEntry entry) throws TSDataAccessException {
		throw new UnsupportedOperationException("Command exectution not supported for files.");
	}

	@Override
	public AsyncCommandEntry execute(AsyncCommandEntry entry) throws TSDataAccessException {
		throw new UnsupportedOperationException("Command exectution not supported for files.");
	}

	@Override
	public String execute(String path) throws TSDataAccessException {
		throw new UnsupportedOperationException("Command exectution not supported for files.");
	}

	@Override
	public String get(String path) throws TSDataAccessException {

		// Return the TRANSACTION entry if it's there
		if (transactionEntries != null && transactionEntries.containsKey(path)) {
			return transactionEntries.get(path);
		}
		// change path since we work with xpath in document
		String correctedPath = path.replaceAll("\\[", "[@id='");
		correctedPath = correctedPath.replaceAll("\\]", "']");

		// get the entry
		Node node = this.document.selectSingleNode(correctedPath);
		logger.debug("Get value for path " + correctedPath);
		if (node == null) {
			throw new TSDataAccessException("The XML configuration doesn't contain the path: "
					+ correctedPath);
		}
		logger.info("Found value for path " + correctedPath + " - " + node.getText());
		return node.getText();
	}

	/**
	 * Fills the entry's value in place and returns the same entry.
	 */
	@Override
	public DataEntry get(DataEntry entry) throws TSDataAccessException {
		entry.setValue(this.get(entry.getPath()));
		return entry;
	}

	/**
	 * Entries are filled in order; the first missing path throws, and the entries after it stay
	 * unfilled.
	 */
	@Override
	public DataBunch get(DataBunch bunch) throws TSDataAccessException {
		for (DataEntry entry : bunch.getEntries()) {
			this.get(entry);
		}
		return bunch;
	}

	@Override
	public boolean isDirty() {
		return this.isDirty;
	}

	@Override
	public boolean isDirty(String path) {
		throw new UnsupportedOperationException(
				"isDirty for a specific path is not supported for files.");
	}

	@Override
	public boolean isDirty(DataEntry entry) {
		throw new UnsupportedOperationException(
				"isDirty for a specific path is not supported for files.");
	}

	@Override
	public void lockFileSystemOnLockdown(AsyncSequenceObserver observer)
			throws TSDataAccessException {
		throw new UnsupportedOperationException(
				"Lock file system on lockdown not supported for files.");
	}

	@Override
	public void lockFileSystem() throws TSDataAccessException {
		throw new UnsupportedOperationException("Lock file system not supported for files.");
	}

	@Override
	public void openSession() throws TSDataAccessException {
		File file = this.connectedFile;
		logger.info("Opening configuration file: " + file.getAbsolutePath());
		SAXReader saxReader = new SAXReader();
		// Do not resolve external entities or DTDs of the configuration file
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			logger.warn("Could not disable external entities for configuration files", e);
		}
		// Cleared first so a failed open never leaves the previous document in place.
		this.document = null;
		ZipFile zip = null;
		try {
			// ZipFile throws an IOException for a file that is not a zip, which sends control to
			// the plain XML fallback below.
			zip = new ZipFile(file);

			ZipEntry entry = zip.getEntry("CONFIG");
			if (entry == null) {
				logger.error("Zip file doesn't contain a CONFIG entry");
				throw new TSDataAccessException("Zip file doesn't contain a CONFIG entry");
			}
			// The entry is fully parsed here, before the finally block closes the zip.
			this.document = saxReader.read(zip.getInputStream(entry));
		} catch (IOException e) {
			// If the file is not a zip file we will get a IO Error. Try
			// to open the file as a xml document
			try {
				logger.info("File is not a Zip file. Try to open as a XML file");
				// Any IOException from the zip attempt leads here, including errors from opening
				// or reading an actual zip file.
				this.document = saxReader.read(file);
			} catch (DocumentException ex) {
				logger.error("Could not open configuration file " + file.getAbsolutePath(), ex);
				throw new TSDataAccessException("Failed opening configuration file", ex);
			}
		} catch (DocumentException e) {
			logger.error("Could not open configuration file " + file.getAbsolutePath(), e);
			throw new TSDataAccessException("Failed opening configuration file", e);
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					logger.warn("Could not close configuration file " + file.getAbsolutePath(), e);
				}
			}
		}
		// Reached only after a document has been parsed, because every failed read above throws.
		this.firePropertyChangeEvent("DB_SESSION_OPENED", null, file);
	}

	@Override
	public void reload() throws TSDataAccessException {
		// Rereads the file, which drops uncommitted node changes, before the inherited reload
		// runs.
		openSession();
		super.reload();
	}

	@Override
	public void refreshSession() {
		logger.error("refresh called on a file !!!!!");
	}

	@Override
	public void resetTimeout() {
	}

	@Override
	public void set(DataBunch bunch) throws TSDataAccessException {
		for (DataEntry entry : bunch.getEntries()) {
			this.set(entry);
		}
	}

	@Override
	public void set(DataEntry entry) throws TSDataAccessException {
		this.set(entry.getPath(), entry.getValue());
	}

	/**
	 * Null is stored as an empty string. During a transaction the value is only buffered and an
	 * update event fired, leaving the document and the dirty flag alone. Otherwise the path is
	 * translated as in get, and a value equal to the node's current text changes nothing and fires
	 * no event.
	 */
	@Override
	public void set(String path, String value) throws TSDataAccessException {
		// Validate value
		if (value == null) {
			logger.warn("Setting '' instead of NULL for: " + path);
			value = "";
		}

		// Make transaction if one is started
		if (transactionEntries != null) {
			logger.info("Add transaction entry for: " + path + " - " + value);
			transactionEntries.put(path, value);
			firePathUpdatedEvent(path, value);
			return;
		}

		// change path since we work with xpath in document
		String correctedPath = path.replaceAll("\\[", "[@id='");
		correctedPath = correctedPath.replaceAll("\\]", "']");

		// set the data
		logger.info("Set value for path " + correctedPath + " - " + value);
		Node node = this.document.selectSingleNode(correctedPath);
		if (node == null) {
			throw new TSDataAccessException("The XML configuration doesn't contain the path: "
					+ correctedPath);
		}

		// Only change the node if the value differs, so the model doesn't
		// become dirty needlessly
		if (!value.equals(node.getText())) {
			node.setText(value);
			this.isDirty = true;
			this.firePathUpdatedEvent(path, value);
		} else {
			logger.info("Ignoring new value since it already equals the current value "
					+ correctedPath + " - " + value);
		}
	}

	/**
	 * Starts with an empty buffer, so calling it again discards writes still pending from an
	 * earlier start; side effects stay off until commitTransaction or revertTransaction.
	 */
	@Override
	public void startTransaction() {
		logger.info("Starting transaction");
		transactionEntries = new HashMap<String, String>();
		disableSideEffects();
	}

	@Override
	public void revertTransaction() throws TSDataAccessException {
		logger.info("Reverting transaction - Start");
		if (transactionEntries != null) {
			Map<String, String> values = transactionEntries;
			// Cleared before the loop so that get below reads the document rather than the buffer.
			transactionEntries = null;

			for (String path : values.keySet()) {
				String oldValue = values.get(path);
				String newValue = this.get(path);
				// Listeners receive the buffered value as the old value and the document's value
				// as the new one, which moves them back to the stored state.
				firePathUpdatedEvent(path, oldValue, newValue);
			}
		}
		enableSideEffects();
		logger.info("Reverting transaction - Finish");
	}

	@Override
	public void commitTransaction() throws TSDataAccessException {
		logger.info("Commiting transaction - Start");
		// Side effects are turned back on before the replay, so the set calls below run with them.
		enableSideEffects();
		if (transactionEntries != null) {
			Map<String, String> entries = transactionEntries;
			// Cleared first so that set writes to the document instead of buffering again; entries
			// replay in HashMap iteration order, and set still skips unchanged values.
			transactionEntries = null;

			for (String path : entries.keySet()) {
				this.set(path, entries.get(path));
			}
		}
		logger.info("Commiting transaction - Finish");
	}

	@Override
	public void unlockFileSystem() throws TSDataAccessException {
		throw new UnsupportedOperationException("Unlock file system not supported for files.");
	}

	@Override
	public void upload(FileTransferBunch bunch) throws TSDataAccessException {
		throw new UnsupportedOperationException("File upload not supported for files.");
	}

	@Override
	public void upload(FileTransferEntry entry) throws TSDataAccessException {
		throw new UnsupportedOperationException("File upload not supported for files.");
	}

	/**
	 * Overwrites the given file with a zip holding one CONFIG entry of pretty-printed XML from the
	 * in-memory document; commit passes the connected file.
	 */
	public void saveToFile(File file) throws TSDataAccessException {
		logger.info("Saving configuration file: " + file.getAbsolutePath());
		OutputFormat format = OutputFormat.createPrettyPrint();
		XMLWriter writer = null;
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
			out.putNextEntry(new ZipEntry("CONFIG"));
			writer = new XMLWriter(out, format);
			writer.write(this.document);
			writer.close();
		} catch (IOException e) {
			logger.error("Failed saving configuration file: " + file.getAbsolutePath(), e);
			throw new TSDataAccessException("Failed saving configuration file: "
					+ file.getAbsolutePath(), e);
		} finally {
			// Any exception from this second close is ignored, so only failures inside the try
			// reach the caller.
			try {
				writer.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public String getConnectionInfo() {
		// The connection info is the file's path as given to the constructor.
		return this.connectedFile.getPath();
	}
}
