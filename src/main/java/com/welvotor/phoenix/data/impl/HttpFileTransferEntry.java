package com.welvotor.phoenix.data.impl;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file transfer that the unit makes with the http server named in its settings: the entry's
 * path is the file's path on that server, sent to the unit as the "url" argument.
 */
public class HttpFileTransferEntry extends FileTransferEntry {

	/** Unit setting holding the http server's address. */
	private static final String SERVER_INFO_PATH = "/db/System/ipConfig/httpServerHostInfo";

	public HttpFileTransferEntry(String path, File localFile) {
		super(path, localFile);
	}

	public HttpFileTransferEntry(String path, File localFile, boolean observeCloneEvents) {
		super(path, localFile, observeCloneEvents);
	}

	public HttpFileTransferEntry(String path, InputStream inputStream) {
		super(path, inputStream);
	}

	public HttpFileTransferEntry(String path, InputStream inputStream, boolean observeCloneEvents) {
		super(path, inputStream, observeCloneEvents);
	}

	/**
	 * Receives the file from the http server into the stream.
	 */
	public HttpFileTransferEntry(String path, OutputStream outputStream) {
		super(path, outputStream);
	}

	/**
	 * Non-null, so hasRemotePath is true and getRemotePath returns the entry's own path as the
	 * path on the server.
	 */
	@Override
	public String getRemoteServerInfoPath() {
		return SERVER_INFO_PATH;
	}
}
