package com.welvotor.phoenix.common.audio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that reads another stream through a filter (for example a converter of the audio
 * encoding); the filter should serve this stream alone when it keeps state. Skipping skips bytes
 * of the source stream.
 */
public class GeneralFilteredInputStream extends InputStream {

	private final InputStream in;
	private final InputStreamFilter filter;

	public GeneralFilteredInputStream(InputStream in, InputStreamFilter filter) {
		this.in = in;
		this.filter = filter;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int read = read(one, 0, 1);
		// A filter result of 0 is also treated as end of stream. Otherwise the byte is returned as
		// 0 to 255.
		return read <= 0 ? -1 : one[0] & 0xFF;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return filter.read(b, in);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return filter.read(b, off, len, in);
	}

	@Override
	public int available() throws IOException {
		return filter.available(in);
	}

	@Override
	public long skip(long n) throws IOException {
		// n counts source bytes, which with ADPCMFilter is two per output byte.
		return in.skip(n);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
