/*
 * Wraps an input stream and serves a prefix byte array before the wrapped stream's bytes, so one
 * read can span both. remainingPreData counts the prefix bytes not yet read, and each copy starts
 * at preData.length minus that count. total is taken from available() whenever a prefix is set,
 * and current adds up the bytes returned. mark, reset and markSupported pass straight to the
 * wrapped stream.
 */
package com.welvotor.phoenix.common.audio;

import java.io.IOException;
import java.io.InputStream;

public class PreDataInputStream extends InputStream {

	private byte[] preData = null;

	private int remainingPreData;

	private InputStream in;

	private long total;

	private long current;

	private String name;

	public PreDataInputStream(InputStream in) throws IOException {
		this(in, null, null);
	}

	@Override
	public void close() throws IOException {
		super.close();

		this.in.close();
	}

	/**
	 * With a null preData, remainingPreData stays zero, so every read goes straight to the wrapped
	 * stream.
	 */
	public PreDataInputStream(InputStream in, byte[] preData, String name) throws IOException {
		this.preData = preData;
		if (preData != null) {
			this.remainingPreData = preData.length;
		}
		this.in = in;

		this.name = name;

		this.total = this.available();
		current = 0;

	}

	public void setPreData(byte[] preData) throws IOException {
		this.preData = preData;
		this.remainingPreData = preData.length;

		this.total = this.available();
	}

	@Override
	public int available() throws IOException {
		// Sum of the unread prefix bytes and the wrapped stream's own estimate.
		return this.in.available() + this.remainingPreData;
	}

	@Override
	public long skip(long n) throws IOException {

		return this.in.skip(n);
	}

	@Override
	public int read() {
		// TODO This is busted, do not call it
		return 0;
	}

	@Override
	public int read(byte[] data) throws IOException {
		return this.read(data, 0, data.length);
	}

	@Override
	public int read(byte[] data, int offset, int size) throws IOException {

		int remainingRead = size;

		// Handle pre data requests
		int preDataRead = 0;
		// Example: with ten prefix bytes unread and size four, four bytes are copied from preData
		// index 0 and six remain. A later size-eight read copies those six from index 4, then asks
		// the wrapped stream for two bytes at offset plus six.
		if (remainingPreData > 0) {
			if (remainingRead < remainingPreData) {
				System.arraycopy(preData, preData.length - remainingPreData, data, offset, remainingRead);
				remainingPreData -= remainingRead;

				current += remainingRead;

				return remainingRead;
			} else {
				System.arraycopy(preData, preData.length - remainingPreData, data, offset, remainingPreData);
				preDataRead += remainingPreData;
				remainingRead -= remainingPreData;

				this.remainingPreData = 0;
			}
		}

		// Read from inner input stream
		int inRead = this.in.read(data, preDataRead + offset, remainingRead);

		// End of the inner stream: only the pre data counts
		if (inRead < 0) {
			// -1 is returned only when no prefix bytes were delivered in this call.
			if (preDataRead == 0) {
				return -1;
			}
			inRead = 0;
		}

		int readbytes = inRead + preDataRead;

		current += readbytes;

		return readbytes;
	}

	@Override
	public synchronized void mark(int readlimit) {
		this.in.mark(readlimit);
	}

	@Override
	public synchronized void reset() throws IOException {
		this.in.reset();
	}

	@Override
	public boolean markSupported() {
		return this.in.markSupported();
	}

}
