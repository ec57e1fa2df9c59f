package com.welvotor.phoenix.data;

import com.welvotor.phoenix.data.impl.FileTransferEntry;

/**
 * This represents an object that monitors <code>FileTransferEntry</code> items to be transferred to/from the phoenix device.
 */
public interface FileTransferMonitor {

	/**
	 * Called to indicate that the transfer has started
	 */
	void start(FileTransferEntry entry);

	/**
	 * Called to indicate that the transfer has made progress
	 * 
	 * @param bytesTransferred The number of bytes transferred so far
	 * @param totalBytes The total number of bytes in the transfer
	 */
	void progressUpdate(FileTransferEntry entry, long bytesTransferred, long totalBytes);

	/**
	 * Called to indicate that the transfer has failed. A new transfer should be created to retry the file transfer.
	 */
	void fail(FileTransferEntry entry);

	/**
	 * Called to indicate that the transfer has finished with no error.
	 */
	void done(FileTransferEntry entry);

	/**
	 * Called to indicate that this FileTransferEntry has been cloned, and all further events will be associated with the cloned FileTransferEntry. If this method is not called for
	 * whatever reason, data about this transfer may be invalid/incorrect from now on
	 */
	void cloned(FileTransferEntry newEntry);

}
