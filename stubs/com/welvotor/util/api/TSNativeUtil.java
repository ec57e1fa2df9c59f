// Stand-in for the product's Windows native helpers (com.welvotor.util.api.TSNativeUtil): the
// registry is empty here, there is no Outlook to send mail with, "open" starts the named program
// with its parameters, and local addresses are this machine's network addresses.
package com.welvotor.util.api;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TSNativeUtil {

	private TSNativeUtil() {
	}

	/** The registry value at the path; null, as the registry here holds no values. */
	public static String getRegValue(String path) {
		return null;
	}

	/** Sends a mail through Outlook; false, as there is no Outlook on this machine. */
	public static boolean sendOutlookMail(String to, String cc, String bcc, String subject, String attachmentPath,
			String body) {
		return false;
	}

	/**
	 * Starts the file as a program with the space-separated parameters in the directory (the
	 * current one when empty). Only the "open" operation is known; true when the program started.
	 */
	public static boolean shellExecute(String operation, String file, String parameters, String directory) {
		if (!"open".equalsIgnoreCase(operation) || file == null || file.isEmpty()) {
			return false;
		}
		List<String> command = new ArrayList<String>();
		command.add(file);
		if (parameters != null && !parameters.trim().isEmpty()) {
			command.addAll(Arrays.asList(parameters.trim().split("\\s+")));
		}
		ProcessBuilder builder = new ProcessBuilder(command);
		if (directory != null && !directory.isEmpty()) {
			builder.directory(new File(directory));
		}
		try {
			builder.start();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Whether the address is one of this machine's (loopback included). */
	public static boolean isLocalIP(String address) {
		if (address == null || address.trim().isEmpty()) {
			return false;
		}
		try {
			InetAddress inet = InetAddress.getByName(address.trim());
			return inet.isLoopbackAddress() || inet.isAnyLocalAddress() || NetworkInterface.getByInetAddress(inet) != null;
		} catch (UnknownHostException | SocketException e) {
			return false;
		}
	}
}
