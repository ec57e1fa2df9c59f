/*
 * Converts between byte arrays and 4-byte little-endian unsigned values, and formats those values
 * as eight-digit uppercase hex or as trimmed text.
 */
package com.welvotor.phoenix.util;

public class BinaryDataHelper {
	public static final int SIZE_OF_SHORT = 2;
	public static final int SIZE_OF_LONG = 4;
	public static final int BYTES_IN_WORD = 4;
	public static final int BITS_IN_BYTE = 8;

	public static String byte2String(byte[] buff) {
		// Uses the platform default charset. `trim` also drops trailing NUL padding, since it
		// removes every char up to U+0020.
		return (new String(buff)).trim();
	}
	public static String byte2CRC(byte[] buff) {
		return byte2CRC(buff, 0);
	}
	public static String byte2CRC(byte[] buff, int offset) {
		Long crcLong = byte2long(buff, offset);
		// `intValue` keeps the low 32 bits and `%08X` zero-pads them, so 0x1A gives "0000001A".
		return String.format("%08X", crcLong.intValue()).toUpperCase();
	}

	public static Long byte2long(byte[] buff) {
		return byte2long(buff, 0);
	}

	/**
	 * The least significant byte comes first, so {0x01, 0x02} gives 0x0201 = 513. A buffer shorter
	 * than offset+4 reads only the bytes that remain, and an offset past the end reads none and
	 * returns 0.
	 */
	public static Long byte2long(byte[] buff, int offset) {
		long ret = 0;
		int it = SIZE_OF_LONG;
		if ((it + offset) > buff.length) {
			it = buff.length - offset;
		}
		for (int i = 0; i < it; i++) {
			ret |= ((long) buff[offset + i] & 0xFF) << (i * BITS_IN_BYTE);
		}
		return ret;
	}

	/**
	 * Only the low four bytes are kept, least significant first. Higher bits of the long are
	 * dropped.
	 */
	public static byte[] long2byte(long value) {
		byte[] ret = new byte[SIZE_OF_LONG];
		long tmp = value;
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) (0xFF & tmp);
			tmp = tmp >> BITS_IN_BYTE;
		}
		return ret;
	}
}
