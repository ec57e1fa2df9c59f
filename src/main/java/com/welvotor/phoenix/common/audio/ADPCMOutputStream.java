/*
 * Writes byte arrays one after another into a caller-supplied array, starting at a fixed offset
 * and advancing a running index. An array that would not fit is dropped whole.
 */
package com.welvotor.phoenix.common.audio;

import java.io.IOException;
import java.io.OutputStream;

class ADPCMOutputStream extends OutputStream {

	private byte[] data;
	private int offset;
	private int index = 0;
	
	public ADPCMOutputStream(byte[] data, int offset) {
		this.data = data;
		this.offset = offset;
	}

	@Override
	public void write(int b) throws IOException {
		
	}
 
	@Override
	public void write(byte[] b) throws IOException {
		if(data.length >= offset + index + b.length) {
			System.arraycopy(b, 0, data, offset + index, b.length);
			index += b.length;
		}	
	}
}
