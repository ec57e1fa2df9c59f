package com.welvotor.phoenix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a started process's output stream to another stream on its own thread, so the process
 * never blocks on a full pipe.
 */
public class StreamConsumer extends Thread {

	private final InputStream in;
	private final OutputStream out;

	public StreamConsumer(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
		// The thread is a daemon, so a copy still running never keeps the JVM from exiting.
		setDaemon(true);
	}

	@Override
	public void run() {
		byte[] buffer = new byte[4096];
		try {
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Flushed only at end of stream; neither stream is closed here.
			out.flush();
		} catch (IOException e) {
			// the process ended or closed its stream
		}
	}
}
