/*
 * Builds a header for 4-bit audio by taking the base class's rebuilt header and overwriting fixed
 * byte positions: sizes derived from half the data length, plus the format tag, average rate,
 * block align and bits per sample.
 */
package com.welvotor.phoenix.common.audio;

import java.io.File;
import java.io.IOException;

public class WelvoTorADPCMHeader extends WelvoTorWavHeader {

	public final static int WAVE_HEADER_LEN = 58;
	
	public WelvoTorADPCMHeader(File file) throws Exception {
		super(file);
	}
	
	@Override
	public byte[] constructWavHeader() throws IOException {

		// With four-byte size fields the base header is 12 + 26 + 12 + 8 = 58 bytes, which puts
		// the data chunk size at bytes 54 to 57.
		byte[] oldHeader = super.constructWavHeader();

		// Fix the sizes
		Chunk chunk = this.getHeaderChunk("data");
		// Worked example: a 1000-byte payload gives 558, so the RIFF size is 550 and the data size
		// is 500, both little-endian.
		long PCMSize = chunk.getSize();
		// Halves the payload for 4-bit samples and adds the header length, e.g. a payload of
		// 1000 gives 1000 / 2 + 58 = 558.
		PCMSize = PCMSize / 2 + WAVE_HEADER_LEN;
		
		// RIFF Size
		oldHeader[4] = (byte) ((PCMSize - 8) & 0xFF);
		oldHeader[5] = (byte) ((PCMSize - 8 >> 8) & 0xFF);
		oldHeader[6] = (byte) ((PCMSize - 8 >> 16) & 0xFF);
		oldHeader[7] = (byte) ((PCMSize - 8 >> 24) & 0xFF);
		
		// Compression: format type
		oldHeader[20] = (byte) (0xFD & 0xFF);
		oldHeader[21] = (byte) (0x7A & 0xFF);
		
		// nAvgBytesPerSec
		oldHeader[28] = (byte) (0xA0 & 0xFF);
		oldHeader[29] = (byte) (0x0F & 0xFF);
		oldHeader[30] = (byte) (0x00 & 0xFF);
		oldHeader[31] = (byte) (0x00 & 0xFF);
		
		// nBlockAlign
		oldHeader[32] = (byte) (0x00 & 0xFF);
		oldHeader[33] = (byte) (0x00 & 0xFF);
		
		// wBitsPerSample
		oldHeader[34] = (byte) (0x04 & 0xFF);
		oldHeader[35] = (byte) (0x00 & 0xFF);
		
		// Data size
		oldHeader[54] = (byte) ((PCMSize - WAVE_HEADER_LEN) & 0xFF);
		oldHeader[55] = (byte) (((PCMSize - WAVE_HEADER_LEN) >> 8) & 0xFF);
		oldHeader[56] = (byte) (((PCMSize - WAVE_HEADER_LEN) >> 16) & 0xFF);
		oldHeader[57] = (byte) (((PCMSize - WAVE_HEADER_LEN) >> 24) & 0xFF);
		
		return oldHeader;
	}
	
}
