// Stand-in for the unit's communication library (com.welvotor.comm.api): helpers for passwords,
// configuration images and reaching a connection point.
package com.welvotor.comm.api;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class TSUtils {

	/** Milliseconds that testConnectionPoint waits for a connection. */
	private static final int CONNECT_TIMEOUT = 3000;

	private static final byte[] STORED_KEY = "TSStoredPassword".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] SENT_KEY = "TSSentPassword".getBytes(StandardCharsets.US_ASCII);

	private TSUtils() {
	}

	/**
	 * Reversible encoding of a password: UTF-8 bytes mixed with a key (one for stored passwords, one
	 * for passwords sent to unlock the unit), written as hex.
	 */
	public static String encryptPassword(String password, boolean stored) {
		if (password == null) {
			return null;
		}
		byte[] bytes = password.getBytes(StandardCharsets.UTF_8);
		byte[] key = stored ? STORED_KEY : SENT_KEY;
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			int b = (bytes[i] ^ key[i % key.length] ^ i) & 0xff;
			hex.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}

	/** Inverse of encryptPassword with the same flag; a value that is not of that form comes back as it is. */
	public static String decryptPassword(String encrypted, boolean stored) {
		if (encrypted == null || encrypted.length() % 2 != 0) {
			return encrypted;
		}
		byte[] key = stored ? STORED_KEY : SENT_KEY;
		byte[] bytes = new byte[encrypted.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(encrypted.charAt(2 * i), 16);
			int lo = Character.digit(encrypted.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return encrypted;
			}
			bytes[i] = (byte) (((hi << 4) | lo) ^ key[i % key.length] ^ i);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** Reads a configuration image of the given firmware version; null when the file is not one. */
	public static TSBinaryWrapper constructBinaryWrapper(int majorVersion, int minorVersion, String path) {
		try (InputStream in = new FileInputStream(path)) {
			return constructBinaryWrapper(majorVersion, minorVersion, in);
		} catch (IOException e) {
			return null;
		}
	}

	/** Reads a configuration image of the given firmware version; null when the stream is not one. */
	public static TSBinaryWrapper constructBinaryWrapper(int majorVersion, int minorVersion, InputStream in) {
		try {
			return TSBinaryWrapper.read(majorVersion, minorVersion, in);
		} catch (IOException e) {
			return null;
		}
	}

	/** 0 when a TCP connection to the address and port opens, -1 otherwise. */
	public static int testConnectionPoint(String address, int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
			return 0;
		} catch (IOException | IllegalArgumentException e) {
			return -1;
		}
	}
}
