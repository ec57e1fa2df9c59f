// Stand-in for the unit behind the communication library (com.welvotor.comm.api): the unit's e-mail account test.
// Like the unit, it logs on to the incoming (POP3) server of the e-mail settings when that is in use, then sends a test
// message to the address given through the outgoing (SMTP) server, logging on first when the settings ask for it. Each
// step is reported as "<state>STEP</state><status>START</status>", then OK or an ERR_ word, and the test ends with
// the state EMAIL_TEST_DONE.
package com.welvotor.comm.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

final class StandInMailTest {

	/** Milliseconds a server has to connect and to answer each line. */
	private static final int TIMEOUT = 10000;

	private final Map<String, String> settings;
	private final TSSequenceObserver observer;
	private final String id;
	private BufferedReader in;
	private Writer out;
	/** The last step's error; the end of the test repeats it, so the step's row keeps it. */
	private String lastError;

	/** The settings are the values under /db/System/emailConfig by name. */
	StandInMailTest(Map<String, String> settings, TSSequenceObserver observer, String id) {
		this.settings = settings;
		this.observer = observer;
		this.id = id;
	}

	void run(String address) {
		// the incoming server is in use when voicemail can be deleted or saved by e-mail
		if (setting("deleteSaveEnabled").equals("1")) {
			testIncoming();
		}
		testOutgoing(address);
		event("EMAIL_TEST_DONE", lastError == null ? "OK" : lastError);
	}

	private void testIncoming() {
		try (Socket socket = new Socket()) {
			event("POP_INITIALIZING", "START");
			int port = port("portPOP", 110);
			if (port < 0) {
				event("POP_INITIALIZING", fail("ERR_POP_SETTINGS"));
				return;
			}
			event("POP_INITIALIZING", "OK");
			event("POP_CONNECTING", "START");
			if (!open(socket, setting("serverPOP"), port) || !reply("+OK")) {
				event("POP_CONNECTING", fail("ERR_POP_CONNECT"));
				return;
			}
			event("POP_CONNECTING", "OK");
			event("POP_AUTHENTICATING", "START");
			boolean logged = send("USER " + setting("usernamePOP")) && reply("+OK") && send("PASS " + setting("passwordPOP"))
					&& reply("+OK");
			event("POP_AUTHENTICATING", logged ? "OK" : fail("ERR_POP_AUTHENTICATION"));
			send("QUIT");
		} catch (IOException e) {
			fail("ERR_POP_CONNECT");
		}
	}

	private void testOutgoing(String address) {
		try (Socket socket = new Socket()) {
			event("SMTP_INITIALIZING", "START");
			int port = port("portSMTP", 25);
			if (port < 0 || setting("outSMTP").isEmpty()) {
				event("SMTP_INITIALIZING", fail("ERR_SMTP_SETTINGS"));
				return;
			}
			event("SMTP_INITIALIZING", "OK");
			event("SMTP_CONNECTING", "START");
			if (!open(socket, setting("outSMTP"), port) || !reply("220")) {
				event("SMTP_CONNECTING", fail("ERR_SMTP_CONNECT"));
				return;
			}
			event("SMTP_CONNECTING", "OK");
			event("SMTP_CHECKING_SERVER_TYPE", "START");
			if (!send("EHLO welvotor") || !reply("250")) {
				event("SMTP_CHECKING_SERVER_TYPE", fail("ERR_SMTP_SERVER_TYPE"));
				return;
			}
			event("SMTP_CHECKING_SERVER_TYPE", "OK");
			String logon = setting("serverReqLogon");
			String user = setting(logon.equals("IN_MAIL_SERVER") ? "usernamePOP" : "usernameSMTP");
			if ((logon.equals("SMTP_LOGON_INFO") || logon.equals("IN_MAIL_SERVER")) && !user.isEmpty()) {
				event("SMTP_AUTHENTICATING", "START");
				String password = setting(logon.equals("IN_MAIL_SERVER") ? "passwordPOP" : "passwordSMTP");
				boolean logged = send("AUTH LOGIN") && reply("334") && send(base64(user)) && reply("334")
						&& send(base64(password)) && reply("235");
				if (!logged) {
					event("SMTP_AUTHENTICATING", fail("ERR_SMTP_AUTHENTICATION"));
					return;
				}
				event("SMTP_AUTHENTICATING", "OK");
			}
			event("SMTP_SEND_EMAIL", "START");
			String from = setting("fromAddress").isEmpty() ? setting("replyAddress") : setting("fromAddress");
			boolean sent = send("MAIL FROM:<" + from + ">") && reply("250") && send("RCPT TO:<" + address + ">")
					&& reply("250") && send("DATA") && reply("354")
					&& send("From: <" + from + ">\r\nTo: <" + address + ">\r\nSubject: WelvoTor e-mail test\r\n\r\n"
							+ "This message tests the e-mail settings of your WelvoTor unit.\r\n.")
					&& reply("250");
			event("SMTP_SEND_EMAIL", sent ? "OK" : fail("ERR_SMTP_SEND"));
			send("QUIT");
		} catch (IOException e) {
			fail("ERR_SMTP_CONNECT");
		}
	}

	private String setting(String name) {
		String value = settings.get(name);
		return value == null ? "" : value.trim();
	}

	/** The port setting, the default when it is empty, -1 when it is no port. */
	private int port(String name, int defaultPort) {
		try {
			int port = setting(name).isEmpty() ? defaultPort : Integer.parseInt(setting(name));
			return port > 0 && port < 65536 ? port : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private boolean open(Socket socket, String host, int port) {
		try {
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.US_ASCII);
			return true;
		} catch (IOException | IllegalArgumentException e) {
			return false;
		}
	}

	private boolean send(String line) {
		try {
			out.write(line + "\r\n");
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Reads a reply (SMTP replies may take several lines) and whether it starts as expected. */
	private boolean reply(String expected) {
		try {
			String line = in.readLine();
			while (line != null && line.length() > 3 && line.charAt(3) == '-') {
				line = in.readLine();
			}
			return line != null && line.startsWith(expected);
		} catch (IOException e) {
			return false;
		}
	}

	private static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private String fail(String error) {
		lastError = error;
		return error;
	}

	private void event(String state, String status) {
		observer.sequenceEvent(id, "<state>" + state + "</state><status>" + status + "</status>");
	}
}
