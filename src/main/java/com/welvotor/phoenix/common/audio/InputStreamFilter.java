/*
 * Declares reads from a caller-given InputStream into a byte array, whole or by offset and size,
 * plus an available count for that stream.
 */
package com.welvotor.phoenix.common.audio;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamFilter {


	public int read(byte[] data, InputStream inputStream) throws IOException;
	
	public int read(byte[] data, int offset, int size, InputStream inputStream) throws IOException;
	
	public int available(InputStream inputStream) throws IOException;

}
