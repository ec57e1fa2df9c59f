// Stand-in for the unit's communication library (com.welvotor.comm.api): a configuration image of
// named, indexed values (box, mode, line, ring, name, offset), kept in a plain text format of our own.
package com.welvotor.comm.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

public class TSBinaryWrapper {

	/** First word of the format's header line: "TSBW major minor". */
	static final String HEADER = "TSBW";

	private final int majorVersion;
	private final int minorVersion;
	private final Map<String, String> values = new TreeMap<String, String>();

	TSBinaryWrapper(int majorVersion, int minorVersion) {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	/**
	 * Reads an image; null when the stream holds no image of this format or one of another version.
	 */
	static TSBinaryWrapper read(int majorVersion, int minorVersion, InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String header = reader.readLine();
		if (header == null) {
			return null;
		}
		String[] parts = header.trim().split(" ");
		if (parts.length != 3 || !HEADER.equals(parts[0])
				|| !parts[1].equals(String.valueOf(majorVersion)) || !parts[2].equals(String.valueOf(minorVersion))) {
			return null;
		}
		TSBinaryWrapper wrapper = new TSBinaryWrapper(majorVersion, minorVersion);
		String line;
		while ((line = reader.readLine()) != null) {
			int tab = line.indexOf('\t');
			if (tab < 0) {
				continue;
			}
			wrapper.values.put(line.substring(0, tab), unescape(line.substring(tab + 1)));
		}
		return wrapper;
	}

	/** The firmware version {major, minor} that the image file states; null when it is no image. */
	static int[] readVersion(String path) throws IOException {
		try (BufferedReader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
			String header = reader.readLine();
			String[] parts = header == null ? new String[0] : header.trim().split(" ");
			if (parts.length != 3 || !HEADER.equals(parts[0])) {
				return null;
			}
			try {
				return new int[] { Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) };
			} catch (NumberFormatException e) {
				return null;
			}
		}
	}

	/** This image, or a copy of its values at another firmware version. */
	TSBinaryWrapper atVersion(int major, int minor) {
		if (major == majorVersion && minor == minorVersion) {
			return this;
		}
		TSBinaryWrapper copy = new TSBinaryWrapper(major, minor);
		copy.values.putAll(values);
		return copy;
	}

	private static String key(int box, int mode, int line, int ring, String name, int offset) {
		return box + " " + mode + " " + line + " " + ring + " " + name + " " + offset;
	}

	/** Appends the value to the buffer; nothing when the image holds no such value. */
	public void getConfigValue(int box, int mode, int line, int ring, String name, int offset, StringBuffer value) {
		String stored = values.get(key(box, mode, line, ring, name, offset));
		if (stored != null) {
			value.append(stored);
		}
	}

	public void setConfigValue(int box, int mode, int line, int ring, String name, int offset, String value) {
		values.put(key(box, mode, line, ring, name, offset), value == null ? "" : value);
	}

	/** Writes the image to the file at the path. */
	public void getBinary(String path) throws IOException {
		try (OutputStream out = Files.newOutputStream(Paths.get(path))) {
			write(out);
		}
	}

	void write(OutputStream out) throws IOException {
		Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		writer.write(HEADER + " " + majorVersion + " " + minorVersion + "\n");
		for (Map.Entry<String, String> entry : values.entrySet()) {
			writer.write(entry.getKey() + "\t" + escape(entry.getValue()) + "\n");
		}
		writer.flush();
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}

	private static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				b.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 't' ? '\t' : n);
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}
}
