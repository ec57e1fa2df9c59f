package com.welvotor.phoenix.common.audio;

import com.welvotor.phoenix.util.BinaryDataHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class VoiceFileHeader {
	// Compression Codes
	private static final int compresion_Unknown = 0;
	private static final int compresion_PCM = 1;
	private static final int compresion_Microsoft_ADPCM = 2;
	private static final int compresion_ITUa = 6;
	/**
	 * This is the only format code parseFmtChunk accepts; validation also requires one channel and
	 * 8000 samples per second.
	 */
	private static final int compresion_ITUu = 7;
	private static final int compresion_IMA_ADPCM = 17;
	private static final int compresion_723 = 22;
	private static final int compresion_GSM = 49;
	private static final int compresion_721 = 64;
	private static final int compresion_MPEG = 80;
	private static final int compresion_Experimental = 65535;

	// Sampling rate
	private static final int supported_Sampling_Rate = 8000;

	public static final int WAVE_HEADER_LEN = 58;


	private static final int WELVOTOR_VOICE_HEADER_SIZE = 8;
	private byte oldHeader[];
	//RiffId[4] = “RIFF”
	//RiffSize[4] = Size of file less RiffId and RiffSize
	//WaveId[4] = “WAVE”
	//FmtId[4] = “fmt “
	//FmtSize[4] = Size of the format chunk
	//wFormatTag[2] = Data format code
	//nChannels[2] = Number of channels
	//nSamplesPerSec = Sample rate
	//nAvgBytesPerSec = Bytes per second
	//nBlockAlign[2] = Block size of data
	//wBitsPerSample[2] = Number of bits per sample
	//cbSize[2] = Size of the extension
	// extra data here
	//DataId[4] = “data”
	//DataSize[4] = Size fo the data chunk
	//inputBuf[0] = First element of Data

	// Rewrites the given header in place for a payload half the size of the original one.
	public VoiceFileHeader(Long file_NRB, byte[] wave_header){
		// intValue keeps only the low 32 bits of the length, so a length past the int range wraps.
		int file_len=file_NRB.intValue();
		// Worked example: a 1058-byte input gives (1058 - 58) / 2 + 58 = 558 bytes, so the payload
		// is halved and the 58-byte header is kept.
		int new_file_len=(file_len - WAVE_HEADER_LEN)/2 + WAVE_HEADER_LEN;
		// The caller's array is changed in place and returned as is by getWelvoTorHeader; it
		// must be at least 58 bytes long.
		oldHeader=wave_header;

		// Bytes 4-7 hold the RIFF size little-endian, the new file length less the 8 bytes of
		// RiffId and RiffSize; 558 gives 550.
		oldHeader[4] = (byte)((new_file_len - WELVOTOR_VOICE_HEADER_SIZE) & 0xFF);
		oldHeader[5] = (byte)(((new_file_len - WELVOTOR_VOICE_HEADER_SIZE) >> 8) & 0xFF);
		oldHeader[6] = (byte)(((new_file_len - WELVOTOR_VOICE_HEADER_SIZE) >> 16) & 0xFF);
		oldHeader[7] = (byte)(((new_file_len - WELVOTOR_VOICE_HEADER_SIZE) >> 24) & 0xFF);
		oldHeader[20] = (byte)0xFD;
		oldHeader[21] = (byte)0x7A;
		oldHeader[28] = (byte)0xA0;
		oldHeader[29] = (byte)0x0F;
		oldHeader[30] = (byte)0x00;
		oldHeader[31] = (byte)0x00;
		oldHeader[32] = (byte)0x00;
		oldHeader[33] = (byte)0x00;
		oldHeader[34] = (byte)0x04;
		oldHeader[35] = (byte)0x00;
		// Bytes 54-57 hold the payload size little-endian, the new length less the 58-byte header;
		// 558 gives 500.
		oldHeader[54] = (byte)((new_file_len - WAVE_HEADER_LEN) & 0xFF);
		oldHeader[55] = (byte)(((new_file_len - WAVE_HEADER_LEN) >> 8) & 0xFF);
		oldHeader[56] = (byte)(((new_file_len - WAVE_HEADER_LEN) >> 16) & 0xFF);
		oldHeader[57] = (byte)(((new_file_len - WAVE_HEADER_LEN) >> 24) & 0xFF);

	}
	public static boolean checkFile(String path) {
		File f = new File(path);
		return checkFile(f);
	}
	/**
	 * Returns false when the file can't be opened or an IOException occurs while reading it; the
	 * stream is closed on both the success and the failure path.
	 */
	public static boolean checkFile(File file) {
     	FileInputStream in;
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return false;
		}
    	try {
    		boolean ret = validate(in);
			in.close();
			return ret;
		} catch (IOException e) {
			try {
				in.close();
			} catch (IOException e1) {}
			return false;
		}
	}
	private static boolean validateWaveHeader(byte[] header, int fileLength) {
		byte[] riff = new byte[4];
		byte[] size = new byte[4];
		byte[] type = new byte[4];
		byte[] fmt = new byte[4];
		byte[] fmt_size = new byte[4];
		byte[] fmt_chunk = new byte[18];
		byte[] fact = new byte[4];
		byte[] factData = new byte[4];
		byte[] data = new byte[4];
		byte[] dataSize = new byte[4];
		byte[] payloadSize = new byte[4];
		System.arraycopy(header, 0, riff, 0, 4);
		System.arraycopy(header, 4, size, 0, 4);
		System.arraycopy(header, 8, type, 0, 4);
		System.arraycopy(header, 12, fmt, 0, 4);
		System.arraycopy(header, 16, fmt_size, 0, 4);
		System.arraycopy(header, 20, fmt_chunk, 0, 18);
		// Bytes 38-53 are copied but not checked; only bytes 54-57 take part in validation.
		System.arraycopy(header, 38, fact, 0, 4);
		System.arraycopy(header, 42, factData, 0, 4);
		System.arraycopy(header, 46, data, 0, 4);
		System.arraycopy(header, 50, dataSize, 0, 4);
		System.arraycopy(header, 54, payloadSize, 0, 4);
		long payloadLength = BinaryDataHelper.byte2long(payloadSize);
		return parseRiff(riff) && parseType(type) && parseFmtChunk(fmt_chunk) && payloadLength <= fileLength;
	}
	public static long parsePayloadLength(byte[] header) {
		byte[] payloadSize = new byte[4];
		System.arraycopy(header, 54, payloadSize, 0, 4);
		return BinaryDataHelper.byte2long(payloadSize);
	}
	private static boolean parseRiff(byte[] data) {
		String temp = new String(data);
		return temp.compareTo("RIFF") == 0;
	}
	
	private static boolean parseType(byte[] data) {
		String temp = new String(data);
		return temp.compareTo("WAVE") == 0;
	}
	
	private static boolean parseFmtChunk(byte[] data) {
		int compression = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
		int channels = (data[2] & 0xFF) | ((data[3] & 0xFF) << 8);
		// The sample rate is read as a little-endian 32-bit value from bytes 4-7 of the format
		// block.
		int samplingRate = (data[4] & 0xFF) | ((data[5] & 0xFF) << 8) | ((data[6] & 0xFF) << 16) | ((data[7] & 0xFF) << 24);
		return channels == 1 && compression == compresion_ITUu && samplingRate == supported_Sampling_Rate;
	}
	/**
	 * This function validates that the input stream is a valid WelvoTor 
	 * voice file. This function expects that the caller has stripped any
	 * wrapping container structures from the input stream.
	 * <br><br>
	 * After this function returns, the input stream may point at
	 * any place in the stream. If the function returns true,
	 * the input stream will point at the first payload byte,
	 * and the caller should call in.available() to determine
	 * how many payload bytes there are in this stream.
	 * @param in Input stream with possible audio content
	 * @throws IOException if an I/O error occurs. In particular,
	 * an IOException may be thrown if the input stream has been
	 * closed.
	 * @return true if this is a valid file
	 */
	public static boolean validate(InputStream in) throws IOException {
		// A single read may return fewer than 58 bytes; any bytes not filled stay zero and then
		// fail the RIFF check.
		byte[] temp = new byte[WAVE_HEADER_LEN];
		in.read(temp);
		// The payload size is compared against the bytes still available after the header, not
		// against the whole file length.
		return validateWaveHeader(temp, in.available());
	}

	@SuppressWarnings("unused")
	private static byte[]ulawVoiceHeader={
			0,0,0,0,0,0,0,0
			};
	public byte[] getWelvoTorHeader() {
		return oldHeader;
	}
}
