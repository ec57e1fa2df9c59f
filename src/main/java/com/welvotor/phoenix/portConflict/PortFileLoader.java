package com.welvotor.phoenix.portConflict;

import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.FileTransferEntry;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortFileLoader {
	/**
	 * Lazily created without synchronization; two threads calling getInstance at once can each
	 * create an instance.
	 */
	private static PortFileLoader pfLoader = null;

	private enum LoadStatus {
		OK, FILE_ERROR, PARSE_ERROR, CAPI_ERROR, NOT_TRIED
	};

	private LoadStatus status = LoadStatus.NOT_TRIED;

	/**
	 * For box 2 this yields "db/platform/box[2]/portsFile".
	 */
	private static final MessageFormat FILE_PATH = new MessageFormat("db/platform/box[{0}]/portsFile");
	private static final String outFileName = "portsInUse.xml";
	private File outputFile;

	private CommunicationManager communicationManager = null;

	private static final Log logger = LogFactory.getLog(PortFileLoader.class);

	protected PortFileLoader() {
		// The same local file is reused for every download
		outputFile = new File(outFileName);
	}

	/**
	 * Returns the shared PortFileLoader instance, creating it on first use.
	 * @return the shared instance
	 */
	public static PortFileLoader getInstance() {
		if (pfLoader == null) {
			pfLoader = new PortFileLoader();
		}
		return pfLoader;
	}

	/**
	 * Sets the communication manager used to download the port files.
	 * @param commManager
	 */
	public void setCommunicationManager(CommunicationManager commManager) {
		communicationManager = commManager;
	}

	public void forceReload() {
		status = LoadStatus.NOT_TRIED;
	}

	private String getFilePath(int boxId) {
		return FILE_PATH.format(new Object[] { boxId });
	}

	/**
	 * Downloads the ports-in-use file of each active box and caches its
	 * parsed contents. Does nothing if the files were already loaded
	 * successfully.
	 *
	 * @throws FileNotFoundException
	 * @throws TSDataAccessException
	 * @throws ParseException
	 * @throws IOException
	 */
	public synchronized void loadFiles() throws FileNotFoundException, TSDataAccessException, ParseException, IOException {
		// Without a communication manager, or when it is not a system connection, nothing is
		// loaded and status stays unchanged.
		if (communicationManager != null && communicationManager.isSystem()) {
			String filePath = "";
			try {
				// Once every box loaded, later calls skip the download until forceReload resets
				// the status.
				if (status != LoadStatus.OK) {
					TSProperties props = TSPropertiesLoader.getSystemProperties(communicationManager);
					for (TSBox box : props.getActiveBoxes()) {
						// The single local file is recreated for each box, so it only ever holds
						// the box being parsed.
						if (outputFile.exists()) {
							outputFile.delete();
						}
						outputFile.createNewFile();

						filePath = getFilePath(box.getId());
						FileTransferEntry entry = new FileTransferEntry(filePath, new FileOutputStream(outputFile));

						communicationManager.getDataManager().download(entry);

						// Parsing happens right after each download, before the next box
						// overwrites the file.
						PortsInUseCacher.getInstance().parsePortsXmlFile(box.getId(), outputFile);
					}
					// Status becomes OK only when every active box succeeded; any exception leaves
					// an error status so the next call retries.
					status = LoadStatus.OK;
				}
			} catch (FileNotFoundException exception) {
				status = LoadStatus.FILE_ERROR;
				// filePath is empty if the failure came before the first box's path was built.
				logger.error("LoadPortXMLFileTask.process()[" + filePath + "]:", exception);
				throw exception;
			} catch (TSDataAccessException exception) {
				status = LoadStatus.CAPI_ERROR;
				logger.error("LoadPortXMLFileTask.process()[" + filePath + "]:", exception);
				throw exception;
			} catch (IOException e) {
				status = LoadStatus.FILE_ERROR;
				logger.error("LoadPortXMLFileTask.process()[" + filePath + "]:", e);
				throw e;
			}
		}
	}
}
