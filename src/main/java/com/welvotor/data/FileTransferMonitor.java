package com.welvotor.data;

import com.welvotor.data.impl.FileTransferEntry;

/**
 * Callbacks for one transfer: start, then progressUpdate with bytes done of total, and finally
 * fail or done.
 */
public interface FileTransferMonitor {
	void start(FileTransferEntry file) ;
	void progressUpdate(FileTransferEntry file, long current, long total) ;
	void fail(FileTransferEntry file) ;
	void done(FileTransferEntry file) ;
	
	/**
	 * Notifies this monitor that a {@link FileTransferEntry} has been cloned
	 * @param source Original {@link FileTransferEntry} 
	 */
	void cloned(FileTransferEntry source) ;
}
