package com.welvotor.phoenix.common.audio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Converts 8 kHz mono mu-law samples (one byte each) to the unit's 4-bit ADPCM (Dialogic / OKI
 * coding of 12-bit samples), two samples to a byte, the first in the high nibble. The coder keeps
 * its state from call to call, so one filter serves one stream.
 */
public class ADPCMFilter implements InputStreamFilter {

	/**
	 * There are 49 step sizes, and stepIndex is kept within 0 to 48.
	 */
	private static final int[] STEP_SIZES = { 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73,
			80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544,
			598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552 };

	/**
	 * Indexed by the code without its sign bit. Magnitudes 0-3 shrink the step and 4-7 grow it.
	 */
	private static final int[] INDEX_CHANGES = { -1, -1, -1, -1, 2, 4, 6, 8 };

	private int predicted = 0;
	private int stepIndex = 0;

	public int read(byte[] data, InputStream inputStream) throws IOException {
		return read(data, 0, data.length, inputStream);
	}

	public int read(byte[] data, int offset, int size, InputStream inputStream) throws IOException {
		if (size == 0) {
			return 0;
		}
		// Each output byte takes two samples, so up to twice size source bytes are read, looping
		// until the buffer is full or the stream ends.
		byte[] samples = new byte[size * 2];
		int count = 0;
		while (count < samples.length) {
			int read = inputStream.read(samples, count, samples.length - count);
			if (read < 0) {
				break;
			}
			count += read;
		}
		if (count == 0) {
			return -1;
		}
		// An odd count leaves the last byte's low nibble at 0; for example, 5 samples give 3
		// bytes.
		int bytes = (count + 1) / 2;
		for (int i = 0; i < bytes; i++) {
			// The shift by 4 brings the 16-bit sample into the 12-bit range of the predictor
			// clamp.
			int high = encode(ulawToLinear(samples[2 * i]) >> 4);
			int low = 2 * i + 1 < count ? encode(ulawToLinear(samples[2 * i + 1]) >> 4) : 0;
			data[offset + i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	/** Two source samples make one byte. */
	public int available(InputStream inputStream) throws IOException {
		return (inputStream.available() + 1) / 2;
	}

	/** One 12-bit sample to a 4-bit code, updating the predictor. */
	private int encode(int sample) {
		int step = STEP_SIZES[stepIndex];
		int diff = sample - predicted;
		int code = 0;
		if (diff < 0) {
			code = 8;
			diff = -diff;
		}
		if (diff >= step) {
			code |= 4;
			diff -= step;
		}
		if (diff >= step >> 1) {
			code |= 2;
			diff -= step >> 1;
		}
		if (diff >= step >> 2) {
			code |= 1;
		}
		// the decoder's reconstruction, so coder and decoder stay in step
		int delta = step >> 3;
		if ((code & 4) != 0) {
			delta += step;
		}
		if ((code & 2) != 0) {
			delta += step >> 1;
		}
		if ((code & 1) != 0) {
			delta += step >> 2;
		}
		predicted += (code & 8) != 0 ? -delta : delta;
		predicted = Math.max(-2048, Math.min(2047, predicted));
		stepIndex = Math.max(0, Math.min(STEP_SIZES.length - 1, stepIndex + INDEX_CHANGES[code & 7]));
		return code;
	}

	/** G.711 mu-law byte to a 16-bit linear sample. */
	private static int ulawToLinear(byte ulaw) {
		// Worked example: 0xFF gives u = 0 and t = 0x84, so the sample is 0.
		int u = ~ulaw & 0xFF;
		int t = ((u & 0x0F) << 3) + 0x84;
		t <<= (u & 0x70) >> 4;
		return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
	}
}
