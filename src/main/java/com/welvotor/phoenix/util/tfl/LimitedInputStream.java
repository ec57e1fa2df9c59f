/*
 * Wraps a stream so that array reads stop after a byte budget set through setReadSize, which lets
 * one stream be read piece by piece. readSize -1 means no limit, -2 marks the stream closed
 * (available returns 0 and reads throw), 0 means the budget is spent and reads return -1, and a
 * positive value is the number of bytes left.
 */
package com.welvotor.phoenix.util.tfl;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends InputStream {
	private InputStream in;
	private long readSize;
	private long total;
	private long current;
	private String name;

	public LimitedInputStream(InputStream in) throws IOException {
		this.in = in;
		this.readSize = -1;
		this.total = available();
		this.current = 0;
	}
	
	@Override
	public void close() throws IOException {
		in.close();
		super.close();
	}
	
	public void setReadSize(long limit) throws IOException {
		readSize = limit;
		// total is refreshed from available, so it records the bytes readable under the new budget
		// at the moment it is set.
		total = available();
	}
	
	@Override
	public int available() throws IOException {
		int ret;
		if (readSize == -1) {
			ret = in.available();
		} else if (readSize == -2) {
			ret = 0;
		} else if (readSize > in.available()) {
			ret = in.available();
		} else {
			ret = (int) readSize;
		}
		return ret;
	}
	
	@Override
	public long skip(long num) throws IOException {
		return in.skip(num);
	}

	@Override
	public int read() throws IOException {
		// Single-byte reads always throw, so only the array forms can be used.
		System.out.println("Read() does not exist in " + LimitedInputStream.class.getSimpleName());
		throw new IOException("Read() does not exist in " + LimitedInputStream.class.getSimpleName());
	}

	@Override
	public int read(byte[] data) throws IOException {
		return read(data, 0, data.length);
	}

	@Override
	public int read(byte[] data, int offset, int len) throws IOException {
		int bytesRead = 0;
		
		if(readSize == -2) throw new IOException("Cannot read, File closed");
		
		if (len == 0) return 0;

		if (readSize == 0) {
			return -1;
		} else if (readSize == -1) {
			bytesRead = in.read(data, offset, len);
		} else {
			// Example: with a budget of 10, a 4-byte read leaves 6; a later 16-byte request reads
			// into a 6-byte buffer and leaves 0, and the next read returns -1.
			if (len <= readSize) {
				bytesRead = in.read(data, offset, len);
				readSize -= bytesRead;
			} else {
				byte[] temp = new byte[(int) readSize];
				bytesRead = in.read(temp, 0, (int) readSize);
				System.arraycopy(temp, 0, data, offset, (int) readSize);
				readSize -= bytesRead;
			}
		}

		current += bytesRead;

		return bytesRead;
	}
}
