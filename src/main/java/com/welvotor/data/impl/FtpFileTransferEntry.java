package com.welvotor.data.impl;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file transfer that the unit makes with the ftp server named in its settings: the entry's
 * path is the file's path on that server, sent to the unit as the "url" argument.
 */
public class FtpFileTransferEntry extends FileTransferEntry {

	/** Unit setting holding the ftp server's address. */
	private static final String SERVER_INFO_PATH = "/db/System/ipConfig/ftpServerHostInfo";

	public FtpFileTransferEntry(String path, File localFile) {
		super(path, localFile);
	}

	public FtpFileTransferEntry(String path, File localFile, boolean observeCloneEvents) {
		super(path, localFile, observeCloneEvents);
	}

	public FtpFileTransferEntry(String path, InputStream inputStream) {
		super(path, inputStream);
	}

	public FtpFileTransferEntry(String path, InputStream inputStream, boolean observeCloneEvents) {
		super(path, inputStream, observeCloneEvents);
	}

	/**
	 * With an output stream this entry is a download from the ftp server into the stream.
	 */
	public FtpFileTransferEntry(String path, OutputStream outputStream) {
		super(path, outputStream);
	}

	@Override
	public String getRemoteServerInfoPath() {
		// A non-null server path makes hasRemotePath true, so getRemotePath returns this entry's
		// path as the file's location on the ftp server.
		return SERVER_INFO_PATH;
	}
}
