package com.welvotor.data.impl;

import com.welvotor.comm.api.TSSequenceObserver;
import com.welvotor.data.AbstractEntry;
import com.welvotor.data.FileTransferMonitor;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A file upload or download to a path on the unit: the local side is a file, an input stream
 * (upload) or an output stream (download). Monitors hear start, progress, failure, completion and,
 * when clone events are observed, the unit's report that the uploaded file was cloned.
 */
public class FileTransferEntry extends AbstractEntry implements TSSequenceObserver {

	private File localFile;
	private InputStream inputStream;
	private OutputStream outputStream;
	private boolean observeCloneEvents;
	private boolean closeStream = true;
	/**
	 * Null means the caller gave no size, so getExpectedByteCount falls back to the local source.
	 */
	private Long expectedByteCount;
	private final List<FileTransferMonitor> monitors = new ArrayList<FileTransferMonitor>();

	public FileTransferEntry(String path) {
		super(path);
	}

	public FileTransferEntry(String path, File localFile) {
		this(path, localFile, false);
	}

	public FileTransferEntry(String path, File localFile, boolean observeCloneEvents) {
		super(path);
		this.localFile = localFile;
		this.observeCloneEvents = observeCloneEvents;
	}

	public FileTransferEntry(String path, InputStream inputStream) {
		this(path, inputStream, false);
	}

	public FileTransferEntry(String path, InputStream inputStream, boolean observeCloneEvents) {
		super(path);
		this.inputStream = inputStream;
		this.observeCloneEvents = observeCloneEvents;
	}

	public FileTransferEntry(String path, OutputStream outputStream) {
		super(path);
		this.outputStream = outputStream;
	}

	/** 1: file transfer request */
	public int getRequestType() {
		// Request type 1 marks a file transfer, while DataEntry uses 0 for plain data.
		return 1;
	}

	public File getLocalFile() {
		return localFile;
	}

	public boolean hasLocalFile() {
		return localFile != null;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public boolean hasInputStream() {
		return inputStream != null;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public boolean hasOutputStream() {
		return outputStream != null;
	}

	/** Whether the streams are closed once the transfer ends. */
	public boolean isCloseStream() {
		return closeStream;
	}

	public void setCloseStream(boolean closeStream) {
		this.closeStream = closeStream;
	}

	public boolean isObserveCloneEvents() {
		return observeCloneEvents;
	}

	public void setObserveCloneEvents(boolean observeCloneEvents) {
		this.observeCloneEvents = observeCloneEvents;
	}

	/** Asked after a failed transfer; true sends it again. */
	public boolean shouldRetry() {
		// The base class always returns false, so failed plain transfers are never resent unless a
		// subclass overrides this.
		return false;
	}

	/** Plain transfers go to the unit itself; the ftp and http entries name a remote server. */
	public boolean hasRemotePath() {
		return getRemoteServerInfoPath() != null;
	}

	/** With a remote server, the entry's path is the file's path on that server. */
	public String getRemotePath() {
		// In this class getRemoteServerInfoPath is always null, so this always returns null here.
		return hasRemotePath() ? getPath() : null;
	}

	/** Unit setting that holds the remote server's address; null for plain transfers. */
	public String getRemoteServerInfoPath() {
		return null;
	}

	/** Size the caller knows the transferred file to have, if any. */
	public void setExpectedDownloadByteCount(Long expectedByteCount) {
		this.expectedByteCount = expectedByteCount;
	}

	/**
	 * Bytes this transfer is expected to move: the size given by the caller, else the local file's
	 * or input stream's size if known.
	 */
	public long getExpectedByteCount() {
		if (expectedByteCount != null) {
			// A size given by the caller wins even when a local file is present.
			return expectedByteCount;
		}
		if (localFile != null) {
			// File.length returns 0 for a file that does not exist.
			return localFile.length();
		}
		if (inputStream != null) {
			try {
				// available only counts bytes readable without blocking, which can be less than
				// the stream's full size.
				return inputStream.available();
			} catch (Exception e) {
				return 0;
			}
		}
		// A return of 0 means the size is unknown, as with an output-stream download that has no
		// size set.
		return 0;
	}

	public void addMonitor(FileTransferMonitor monitor) {
		// Duplicates are ignored, so one removeMonitor call fully detaches a monitor.
		if (!monitors.contains(monitor)) {
			monitors.add(monitor);
		}
	}

	public void removeMonitor(FileTransferMonitor monitor) {
		monitors.remove(monitor);
	}

	private FileTransferMonitor[] getMonitors() {
		// Callbacks iterate over this snapshot, so a monitor may add or remove monitors during a
		// callback without breaking the loop.
		return monitors.toArray(new FileTransferMonitor[0]);
	}

	public void fireTransferStart() {
		for (FileTransferMonitor monitor : getMonitors()) {
			monitor.start(this);
		}
	}

	public void fireTransferProgress(long current, long total) {
		for (FileTransferMonitor monitor : getMonitors()) {
			monitor.progressUpdate(this, current, total);
		}
	}

	public void fireTransferFailed() {
		for (FileTransferMonitor monitor : getMonitors()) {
			monitor.fail(this);
		}
	}

	public void fireTransferDone() {
		for (FileTransferMonitor monitor : getMonitors()) {
			monitor.done(this);
		}
	}

	public void fireTransferCloned() {
		for (FileTransferMonitor monitor : getMonitors()) {
			monitor.cloned(this);
		}
	}

	/**
	 * Sequence events of an observed upload: progress as "current/total" bytes, anything else means
	 * the unit finished cloning the file.
	 */
	public void sequenceEvent(String seqID, String seqEventData) {
		String data = seqEventData == null ? "" : seqEventData.trim();
		int slash = data.indexOf('/');
		// slash > 0 requires text before the slash. "40/100" reports progress 40 of 100, while
		// "/5", "done", an empty or null event, or "a/b" all count as cloned.
		if (slash > 0) {
			try {
				fireTransferProgress(Long.parseLong(data.substring(0, slash).trim()),
						Long.parseLong(data.substring(slash + 1).trim()));
				return;
			} catch (NumberFormatException e) {
				// not a progress event
			}
		}
		fireTransferCloned();
	}

	@Override
	public String toString() {
		// If several local sides are set, the file is named first, then the input stream, then the
		// output stream.
		String local = hasLocalFile() ? localFile.getPath()
				: hasInputStream() ? "input stream" : hasOutputStream() ? "output stream" : "none";
		return getPath() + " <-> " + local;
	}
}
