// Stand-in for the unit behind the communication library (com.welvotor.comm.api): a phone system
// unit simulated on this machine. It answers get/set/command on the configuration paths from an
// XML configuration of the same format that the program opens as a file (a plain XML document or a
// zip holding a CONFIG entry), keeps what is set in memory, keeps uploaded files in memory, and
// writes its configuration out as an image in TSBinaryWrapper's format (the XML travels in the
// image as the value named CONFIG_XML). A live unit reports its connected box in service with its
// uptime, runs its clock, carries no calls (so it is always idle and at lockdown), runs the port,
// internet, e-mail and ring pattern tests and the file system lock that the program asks for on this machine, and
// installs the system files uploaded to it (firmware and bootblock at its next reboot), reporting
// their checksums and versions. On the network its boxes in service answer at its address, its gateway
// is this machine's, it looks for UPnP routers when UPnP is turned on (and reports those that answer),
// and the port test of a port it uses follows that port when it is set. An extension's mailbox
// answers with the extension's number.
package com.welvotor.comm.api;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

final class StandInUnit {

	/** Name of the image value that carries the XML configuration. */
	static final String CONFIG_VALUE = "CONFIG_XML";

	static final String VALUE = "value";
	static final String RESPONSE = "response";
	static final String ERROR = "error";
	static final String WARNING = "warning";
	static final String INSTANCE_ID = "instanceId";

	/** Milliseconds the unit stays down when it reboots. */
	private static final long REBOOT_DOWN_TIME = 3000;
	/** Milliseconds a test or lock takes before the unit reports on it. */
	private static final long ASYNC_REPLY_DELAY = 1000;
	/** Milliseconds a port test waits for its own probe to arrive. */
	private static final int PROBE_TIMEOUT = 2000;
	/** Bytes of one mailbox record of the unit's file system; it starts with the mailbox's number. */
	private static final int MAILBOX_SIZE = 2936;

	/**
	 * The unit's system files: the path they are uploaded to, their checksum under the box, the bytes
	 * before their size, checksum and version words, and whether they take effect at the next reboot.
	 */
	private static final String[][] SYSTEM_FILES = {
			{ "/db/System/firmware", "checksum/firmware", "8", "reboot" },
			{ "/db/System/bootblock", "checksum/bootblock", "20", "reboot" },
			{ "/db/System/dspDriver", "beaconInfo/dspCRC", "0", "" },
			{ "/db/System/adsi", "checksum/adsi", "0", "" },
			{ "/db/System/talkset", "checksum/talkset", "0", "" },
			{ "/db/System/phoneConfig", "beaconInfo/phoneCFGCRC", "0", "" },
			{ "/db/languages/languageSlots[1]/pushLanguageFile", "checksum/prompts", "0", "" } };

	private static final String CONFIG_PATH = "/db/System/config";
	private static final String CONFIG_XML_PATH = "/db/System/configxml";
	private static final String PASSWORD_PATH = "/db/System/password";
	private static final String PASSWORD_PROTECTED_PATH = "/db/accessManagement/isPasswordProtected";
	private static final Pattern GREETING = Pattern.compile("/db/System/ogm\\[(\\d+)\\]");
	private static final Pattern MUSIC_ON_HOLD = Pattern.compile("(/db/musicOnHold/files/entry\\[(\\d+)\\])/musicOnHoldFile");
	private static final Pattern PORTS_FILE = Pattern.compile("/?db/platform/box\\[\\d+\\]/portsFile");
	/** The ports the unit uses, as its ports file names them: the service, its protocol, the setting of its port. */
	private static final String[][] PORTS = { { "SIP", "udp", "/db/VoIP/sys/trunkSipPort" },
			{ "RTPWAN", "udp", "/db/VoIP/sys/trunkRtpPort" }, { "SIPEXT_SIPPORT_START", "udp", "/db/VoIP/sys/extSipPort" },
			{ "SIPEXT_RTPPORT_START", "udp", "/db/VoIP/sys/extRtpPort" }, { "HTTP", "tcp", "/db/System/httpPort" } };
	private static final Pattern VOICEMAIL_STATS = Pattern.compile("/db/memoryStats/box\\[(\\d+)\\]/voicemailStats\\[(\\d+)\\]/(\\w+)");
	private static final Pattern RECORDING_TIME_TOTAL = Pattern.compile("/db/memoryStats/box\\[\\d+\\]/unitTimeTotal");
	/** Milliseconds of recording time (voicemail capacity) of a box of the unit's type: 10 hours. */
	private static final int RECORDING_TIME = 10 * 60 * 60 * 1000;
	private static final Pattern MAILBOX_NUMBER = Pattern.compile("/db/(local|remote)VM(\\[\\d+\\]/box\\[\\d+\\])/displayName");
	private static final Pattern REGISTRATION = Pattern.compile("/db/VoIP/sys/registration\\[(\\d+)\\]/(\\w+)");
	private static final Pattern LANGUAGE_SLOT = Pattern.compile("(/db/languages/languageSlots\\[\\d+\\])/pushLanguageFile");
	/** The prompt languages by their number in a prompts file: name, locale. */
	private static final String[][] LANGUAGES = { { "English", "en_US" }, { "Spanish", "es_MX" }, { "British", "en_UK" },
			{ "French", "fr_CA" }, { "Greek", "gr_GR" } };
	private static final String CLOCK_PATH = "/db/System/time/dateAndTime";
	/** The clock, then "_TIME_ZONE", the zone and the other time settings. */
	private static final String TIME_CONFIG_PATH = "/db/System/time/timeConfig";
	private static final String TIME_ZONE = "_TIME_ZONE";
	private static final String CLOCK_FORMAT = "'DAY'dd'_MONTH'MM'_YEAR'yy'_TIME'hh:mm:ss a";
	private static final String CLONING_STATUS_PATH = "/db/System/cloningStatus";
	private static final String NO_CLONING = "CLONING_STATUS_NO_CLONING_IN_PROGRESS";
	private static final String CLONING_COMPLETED = "CLONING_STATUS_COMPLETED";

	private final String connectionInfo;
	private final String connectionType;
	private Document config;
	private TSBinaryWrapper image;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final List<TSSystem> attached = new CopyOnWriteArrayList<TSSystem>();
	private final Map<String, TimerTask> asyncCommands = new ConcurrentHashMap<String, TimerTask>();
	/** System files uploaded and waiting for the next reboot: path to {checksum, version}. */
	private final Map<String, long[]> pendingFiles = new ConcurrentHashMap<String, long[]>();
	private final Timer timer = new Timer("stand-in unit", true);
	private TimerTask pendingReboot;
	private volatile boolean rebooting;
	/** When the unit last started, for the uptime of its boxes in service. */
	private volatile long startedAt = System.currentTimeMillis();
	/** Milliseconds the unit's clock runs ahead of this machine's (behind when negative). */
	private volatile long clockOffset;
	private int nextInstanceId = 1;
	private final Random random = new Random();

	private StandInUnit(String connectionInfo, String connectionType, Document config, TSBinaryWrapper image) {
		this.connectionInfo = connectionInfo;
		this.connectionType = connectionType;
		this.config = config;
		this.image = image != null ? image : new TSBinaryWrapper(getFirmwareMajor(), getFirmwareMinor());
	}

	/** A live unit serving the configuration file (XML, or a zip with a CONFIG entry). */
	static StandInUnit live(String connectionInfo, File configFile) throws IOException {
		StandInUnit unit = new StandInUnit(connectionInfo, "CONNTYPE_IP", readConfiguration(configFile), null);
		unit.goLive();
		return unit;
	}

	/**
	 * What a unit that answers reports of itself: its connected box in service at its address, a
	 * MAC address, each box's boot block, files' checksums and manifest, its cloning status and the
	 * ftp port it serves.
	 */
	private void goLive() throws IOException {
		String box = connectedBox();
		String platform = "/db/platform/box[" + box + "]/";
		setText(platform + "operState", "IN_SERVICE");
		String host = connectionInfo.substring(0, connectionInfo.lastIndexOf(':'));
		goLiveOnNetwork(host);
		if (isEmpty(text(platform + "unitKeyCodeID"))) {
			setText(platform + "unitKeyCodeID", String.valueOf(getSystemId()));
		}
		// each box in service: its boot block version, and the CRC32 of no bytes for the system files it holds none of yet
		for (String inService : boxesInService()) {
			String boxPlatform = "/db/platform/box[" + inService + "]/";
			for (String name : new String[] { "bootblockVerMajor", "bootblockVerMinor", "bootblockVerBuild" }) {
				if (isEmpty(text(boxPlatform + name))) {
					setText(boxPlatform + name, "0");
				}
			}
			for (String[] file : SYSTEM_FILES) {
				find(boxPlatform + file[1], true);
			}
			for (Element checksum : find(boxPlatform + "beaconInfo", true).elements()) {
				setEmptyChecksum(checksum);
			}
			for (Element checksum : find(boxPlatform + "checksum", true).elements()) {
				setEmptyChecksum(checksum);
			}
			find(boxPlatform + "filesManifest", true);
		}
		if (isEmpty(text("/db/platform/promptsManifest"))) {
			updatePromptsManifest();
		}
		// the clock runs on from the time the configuration holds (this machine's time when it holds none)
		try {
			clockOffset = new SimpleDateFormat(CLOCK_FORMAT).parse(text(CLOCK_PATH)).getTime() - System.currentTimeMillis();
		} catch (ParseException | NullPointerException e) {
			clockOffset = 0;
		}
		if (isEmpty(text(CLONING_STATUS_PATH))) {
			setText(CLONING_STATUS_PATH, NO_CLONING);
		}
		// The ftp server's port: it takes connections, the transfers themselves go through the unit.
		final ServerSocket ftp = new ServerSocket(0, 50, InetAddress.getByName(host));
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						ftp.accept().close();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "stand-in unit ftp port");
		accept.setDaemon(true);
		accept.start();
		setText("/db/System/ipConfig/ftpServerHostInfo", host + ":" + ftp.getLocalPort());
		setText("/db/System/ipConfig/ftpServerHostDataInfo", host + ":" + ftp.getLocalPort());
	}

	private static void setEmptyChecksum(Element checksum) {
		if (isEmpty(checksum.getText())) {
			checksum.setText(String.format("%08X", new CRC32().getValue()));
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	/** An offline unit over a configuration image; null when the file is no image of that version. */
	static StandInUnit offline(String path, int majorVersion, int minorVersion) throws IOException {
		TSBinaryWrapper wrapper = TSUtils.constructBinaryWrapper(majorVersion, minorVersion, path);
		if (wrapper == null) {
			throw new IOException("Not a configuration image of version " + majorVersion + "." + minorVersion + ": " + path);
		}
		return offline(path, wrapper);
	}

	/** An offline unit over a configuration image of any version. */
	static StandInUnit offline(String path) throws IOException {
		int[] version = TSBinaryWrapper.readVersion(path);
		if (version == null) {
			throw new IOException("Not a configuration image: " + path);
		}
		return offline(path, version[0], version[1]);
	}

	private static StandInUnit offline(String path, TSBinaryWrapper wrapper) throws IOException {
		StringBuffer xml = new StringBuffer();
		wrapper.getConfigValue(0, 0, 0, 0, CONFIG_VALUE, 0, xml);
		Document document;
		try {
			document = xml.length() == 0 ? DocumentHelper.createDocument(DocumentHelper.createElement("db"))
					: new SAXReader().read(new StringReader(xml.toString()));
		} catch (DocumentException e) {
			throw new IOException("The image holds no readable configuration: " + path, e);
		}
		return new StandInUnit(path, "CONNTYPE_FILE", document, wrapper);
	}

	/** Reads a configuration the way the program opens a configuration file. */
	static Document readConfiguration(File file) throws IOException {
		SAXReader reader = new SAXReader();
		try {
			try (ZipFile zip = new ZipFile(file)) {
				ZipEntry entry = zip.getEntry("CONFIG");
				if (entry == null) {
					throw new IOException("Zip file doesn't contain a CONFIG entry: " + file);
				}
				try (InputStream in = zip.getInputStream(entry)) {
					return reader.read(in);
				}
			} catch (java.util.zip.ZipException notZip) {
				return reader.read(file);
			}
		} catch (DocumentException e) {
			throw new IOException("Could not read configuration " + file, e);
		}
	}

	String getConnectionInfo() {
		return connectionInfo;
	}

	String getConnectionType() {
		return connectionType;
	}

	boolean isRebooting() {
		return rebooting;
	}

	void attach(TSSystem system) {
		if (!attached.contains(system)) {
			attached.add(system);
		}
	}

	void detach(TSSystem system) {
		attached.remove(system);
	}

	// ---- configuration tree ----

	/** The element at a path such as /db/platform/box[1]/firmwareVerMajor; null if absent and not created. */
	private synchronized Element find(String path, boolean create) {
		Element current = config.getRootElement();
		String[] segments = path.split("/");
		int i = 0;
		while (i < segments.length && segments[i].isEmpty()) {
			i++;
		}
		if (current == null || i >= segments.length || !current.getName().equals(segments[i])) {
			return null;
		}
		for (i++; i < segments.length; i++) {
			String segment = segments[i];
			if (segment.isEmpty()) {
				continue;
			}
			String name = segment;
			String id = null;
			int open = segment.indexOf('[');
			if (open >= 0 && segment.endsWith("]")) {
				name = segment.substring(0, open);
				id = segment.substring(open + 1, segment.length() - 1).replace("'", "").replace("@id=", "");
			}
			Element next = null;
			for (Iterator<Element> it = current.elementIterator(name); it.hasNext();) {
				Element child = it.next();
				if (id == null || id.equals(child.attributeValue("id"))) {
					next = child;
					break;
				}
			}
			if (next == null) {
				if (!create) {
					return null;
				}
				next = current.addElement(name);
				if (id != null) {
					next.addAttribute("id", id);
				}
			}
			current = next;
		}
		return current;
	}

	private String text(String path) {
		Element element = find(path, false);
		return element == null ? null : element.getText();
	}

	private synchronized void setText(String path, String value) {
		find(path, true).setText(value == null ? "" : value);
	}

	private static int number(String text) {
		if (text == null) {
			return 0;
		}
		String digits = text.replaceAll("[^0-9]", "");
		try {
			return digits.isEmpty() ? 0 : Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String connectedBox() {
		String box = text("/db/System/connectedBox");
		return isEmpty(box) ? "1" : box.trim();
	}

	private String boxValue(String name) {
		return text("/db/platform/box[" + connectedBox() + "]/" + name);
	}

	int getFirmwareMajor() {
		return number(boxValue("firmwareVerMajor"));
	}

	int getFirmwareMinor() {
		return number(boxValue("firmwareVerMinor"));
	}

	int getFirmwareBuild() {
		return number(boxValue("firmwareBuild"));
	}

	/** The unit's key code id when the configuration holds one, else a number derived from where it is. */
	long getSystemId() {
		String id = boxValue("unitKeyCodeID");
		if (id != null && id.trim().matches("[0-9]{1,18}")) {
			return Long.parseLong(id.trim());
		}
		return connectionInfo.hashCode() & 0x7fffffffL;
	}

	TSBinaryWrapper getImage() {
		return image;
	}

	// ---- requests ----

	private void checkAnswering() throws IOException {
		if (rebooting) {
			throw new IOException("The unit at " + connectionInfo + " is rebooting");
		}
	}

	Map<String, String> get(String path) throws IOException {
		checkAnswering();
		Map<String, String> resp = new HashMap<String, String>();
		String value = PASSWORD_PROTECTED_PATH.equals(path) ? (getPassword().isEmpty() ? "0" : "1") : text(path);
		if (value != null && path.matches("/db/platform/box\\[\\d+\\]/uptime")
				&& boxesInService().contains(path.substring(path.indexOf('[') + 1, path.indexOf(']')))) {
			value = String.valueOf((System.currentTimeMillis() - startedAt) / 1000);
		}
		Matcher stats = VOICEMAIL_STATS.matcher(path);
		if (stats.matches()) {
			// the i-th mailbox of the box: its id, and no greeting or message yet (the unit carries no calls)
			List<String> mailboxes = mailboxes(stats.group(1));
			int index = Integer.parseInt(stats.group(2)) - 1;
			value = !stats.group(3).equals("voicemailID") ? "0" : index < mailboxes.size() ? mailboxes.get(index) : "";
		}
		Matcher mailboxNumber = MAILBOX_NUMBER.matcher(path);
		if (mailboxNumber.matches()) {
			// an extension's mailbox has the extension's number
			value = text("/db/" + mailboxNumber.group(1) + "Ext" + mailboxNumber.group(2) + "/displayName");
		}
		if (RECORDING_TIME_TOTAL.matcher(path).matches() && number(value) == 0) {
			// the voicemail capacity the configuration holds, else that of the unit's type
			value = String.valueOf(RECORDING_TIME);
		}
		Matcher registration = REGISTRATION.matcher(path);
		if (registration.matches()) {
			// one a VoIP number in use; no provider can be reached from here, so none is registered
			List<String> clients = voipNumbersInUse();
			int index = Integer.parseInt(registration.group(1)) - 1;
			value = registration.group(2).equals("status") ? "SIPCODE_0"
					: registration.group(2).equals("client") && index < clients.size() ? clients.get(index) : "";
		}
		if (value != null && (CLOCK_PATH.equals(path) || TIME_CONFIG_PATH.equals(path))) {
			// the unit's clock runs: the time it was set to, then the rest of the setting
			int rest = value.indexOf(TIME_ZONE);
			value = new SimpleDateFormat(CLOCK_FORMAT).format(new Date(System.currentTimeMillis() + clockOffset))
					+ (rest < 0 ? "" : value.substring(rest));
		}
		if (value == null) {
			resp.put(ERROR, "PATH_NOT_FOUND");
		} else {
			resp.put(VALUE, value);
		}
		return resp;
	}

	/** The ids of the box's mailboxes (local, remote, general) that take voicemail or announcements. */
	private synchronized List<String> mailboxes(String box) {
		List<String> ids = new ArrayList<String>();
		for (String type : new String[] { "local", "remote", "general" }) {
			for (Element mailbox : config.getRootElement().elements(type + "VM")) {
				String activation = text("/db/" + type + "VM[" + mailbox.attributeValue("id") + "]/box[" + box + "]/activationType");
				if (activation != null && activation.matches(".*VMTYPE_(VM|ANN)")) {
					ids.add(Character.toUpperCase(type.charAt(0)) + "VM_box" + box + "_ext" + mailbox.attributeValue("id"));
				}
			}
		}
		return ids;
	}

	/** The enabled VoIP numbers of the boxes in service, as their registrations name them. */
	private synchronized List<String> voipNumbersInUse() {
		List<String> numbers = new ArrayList<String>();
		Element voip = find("/db/VoIP", false);
		for (String box : boxesInService()) {
			for (Element number : voip == null ? new ArrayList<Element>() : voip.elements("number")) {
				String position = number.attributeValue("id");
				if ("1".equals(text("/db/VoIP/number[" + position + "]/box[" + box + "]/enabled"))) {
					numbers.add("VOIPNUM_BOX" + box + "_POS" + position);
				}
			}
		}
		return numbers;
	}

	Map<String, String> set(String path, Map<String, String> args) throws IOException {
		checkAnswering();
		String value = args.get(VALUE);
		if (value != null && (CLOCK_PATH.equals(path) || TIME_CONFIG_PATH.equals(path))) {
			int rest = value.indexOf(TIME_ZONE);
			try {
				Date set = new SimpleDateFormat(CLOCK_FORMAT).parse(rest < 0 ? value : value.substring(0, rest));
				clockOffset = set.getTime() - System.currentTimeMillis();
			} catch (ParseException e) {
				// not a time: the clock keeps running as it was
			}
		}
		setNetworkSetting(path, value);
		setText(path, value);
		return new HashMap<String, String>();
	}

	Map<String, String> command(String path, Map<String, String> args) throws IOException {
		checkAnswering();
		Map<String, String> resp = new HashMap<String, String>();
		String value = args.get(VALUE);
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.equals("applyKeyCommand") || name.equals("activateFeatureCommand")) {
			// Licence keys are never accepted by the stand-in unit.
			resp.put(ERROR, "INVALID_LICENSE_KEY");
		} else if (name.equals("getOneTimeOperationCodeCommand")) {
			// a new code each time it is asked for; no key made for it is ever accepted
			resp.put(RESPONSE, String.format("%08d", random.nextInt(100000000)));
		} else if (name.equals("unlockSystemAccessCommand") || name.equals("deprecatedUnlockSystemAccessCommand")) {
			String given = value == null ? "" : TSUtils.decryptPassword(value, false);
			resp.put(RESPONSE, given.equals(getPassword()) ? "PWD_OK" : "PWD_FAIL");
		} else if (name.equals("setPasswordCommand")) {
			setText(PASSWORD_PATH, value == null ? "" : value);
			resp.put(RESPONSE, "");
		} else if (name.equals("lockSystemCommand") || name.equals("deprecatedUseSystemCommand")) {
			boolean lock = !"unlock".equals(value);
			resp.put(RESPONSE, lock ? "LOCK_OPERATION_SUCCEEDED" : "UNLOCK_OPERATION_SUCCEEDED");
		} else if (name.equals("unlockSystemCommand")) {
			resp.put(RESPONSE, "UNLOCK_OPERATION_SUCCEEDED");
		} else if (name.equals("rebootNowCommand") || name.equals("deprecatedRebootNowCommand")
				|| name.equals("rebootWhenIdleCommand") || name.equals("rebootLockdownCommand")
				|| name.equals("deprecatedRebootLockdownCommand")) {
			// The stand-in unit carries no calls, so it is always idle and at lockdown.
			scheduleReboot(0);
			resp.put(RESPONSE, "");
		} else if (name.equals("rebootAtTimeCommand")) {
			try {
				Date at = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(value);
				scheduleReboot(Math.max(0, at.getTime() - System.currentTimeMillis()));
				resp.put(RESPONSE, "");
			} catch (ParseException | NullPointerException e) {
				resp.put(ERROR, "INVALID_TIME");
			}
		} else if (name.equals("cancelRebootCommand")) {
			cancelReboot();
			resp.put(RESPONSE, "");
		} else if (name.equals("commitToFile")) {
			if (value == null || value.isEmpty()) {
				resp.put(ERROR, "NO_FILE");
			} else {
				try (OutputStream out = new FileOutputStream(value)) {
					writeImage(out);
				}
				resp.put(RESPONSE, "");
			}
		} else if (name.equals("deleteMOHFileCommand")) {
			String entry = path.substring(0, path.lastIndexOf('/'));
			files.remove(entry + "/musicOnHoldFile");
			setText(entry + "/fileDate", "FILE_NOT_FOUND");
			for (String box : boxesInService()) {
				setText("/db/memoryStats/box[" + box + "]/musicStats[" + number(entry.substring(entry.lastIndexOf('['))) + "]/musicTime", "0");
			}
			resp.put(RESPONSE, "");
		} else if (name.equals("clearLanguageCommand")) {
			String slot = path.substring(0, path.lastIndexOf('/'));
			files.remove(slot + "/pushLanguageFile");
			setText(slot + "/language", "PROMPT_EMPTY");
			updatePromptsManifest();
			resp.put(RESPONSE, "");
		} else if (name.equals("setCurrentModeCommand")) {
			setText(path.substring(0, path.lastIndexOf('/')) + "/currentMode", value);
			resp.put(RESPONSE, value == null ? "" : value);
		} else if (name.equals("cloningStatusCommand")) {
			resp.put(RESPONSE, text(CLONING_STATUS_PATH));
		} else if (name.equals("isMixedNetworkCommand")) {
			resp.put(RESPONSE, isMixedNetwork() ? "1" : "0");
		} else if (name.equals("removeAllEntriesCommand") || name.equals("removeEntryByMACCommand")) {
			removeDiscoveredPhones(path.substring(0, path.lastIndexOf('/')), name.equals("removeEntryByMACCommand") ? value : null);
			resp.put(RESPONSE, "");
		} else {
			// Any other command (commit, getconfigbin, cache clearing, checks) is accepted; a
			// configuration node at the command's path gives its answer.
			String stored = text(path);
			resp.put(RESPONSE, stored == null ? "" : stored);
		}
		return resp;
	}

	// ---- discovered phones ----

	/**
	 * Forgets the discovered phone of the MAC address given, or all of them when none is given: the
	 * phones left move up to the table's first entries, and the entries after them are emptied.
	 */
	private synchronized void removeDiscoveredPhones(String table, String macAddress) {
		Element phones = find(table, false);
		List<Element> entries = phones == null ? new ArrayList<Element>() : phones.elements("entry");
		List<String[]> kept = new ArrayList<String[]>();
		for (Element entry : entries) {
			String mac = entry.elementTextTrim("macAddress");
			if (macAddress != null && !isEmpty(mac) && !mac.equalsIgnoreCase(macAddress.trim())) {
				kept.add(new String[] { mac, entry.elementTextTrim("phoneType") });
			}
		}
		for (int i = 0; i < entries.size(); i++) {
			String[] phone = i < kept.size() ? kept.get(i) : new String[] { "", "" };
			String[] names = { "macAddress", "phoneType" };
			for (int j = 0; j < names.length; j++) {
				Element value = entries.get(i).element(names[j]);
				(value == null ? entries.get(i).addElement(names[j]) : value).setText(phone[j] == null ? "" : phone[j]);
			}
		}
	}

	/** The unit's password in clear text ("" when none is set). */
	private String getPassword() {
		String stored = text(PASSWORD_PATH);
		return stored == null || stored.isEmpty() ? "" : TSUtils.decryptPassword(stored, true);
	}

	/** Whether the password given with a transfer is accepted. */
	boolean acceptsPassword(String password) {
		String own = getPassword();
		return own.isEmpty() || own.equals(password);
	}

	// ---- network: addresses, gateway, UPnP, port tests ----

	/** Where the unit sends its UPnP search: the setting welvotor.unit.upnp.address, by default this machine. */
	private static final String SSDP_ADDRESS = System.getProperty("welvotor.unit.upnp.address", "127.0.0.1");
	private static final int SSDP_PORT = 1900;
	/** Milliseconds the unit waits for routers to answer its UPnP search. */
	private static final int SSDP_WAIT = 1500;
	private static final String UPNP_ENABLED_PATH = "/db/VoIP/sys/upnpEnabled";

	/**
	 * Each box in service answers at the unit's address with a MAC address of its own; the gateway is
	 * this machine's default gateway; UPnP is set up as the unit's setting asks.
	 */
	private void goLiveOnNetwork(String host) {
		for (String box : boxesInService()) {
			String ipConfig = "/db/System/ipConfig/box[" + box + "]/";
			setText(ipConfig + "ipAddressInUse", host);
			if (isEmpty(text(ipConfig + "macAddress"))) {
				setText(ipConfig + "macAddress", String.format("02:%02X:%02X:%02X:%02X:%02X", number(box) - 1, getSystemId() >> 24 & 0xff,
						getSystemId() >> 16 & 0xff, getSystemId() >> 8 & 0xff, getSystemId() & 0xff));
			}
		}
		setText("/db/System/ipConfig/gatewayMAC", gatewayMac());
		setUpUpnp("1".equals(text(UPNP_ENABLED_PATH)));
	}

	/**
	 * What the unit does as a network setting changes: with UPnP turned on it looks for routers; a
	 * port setting that moves takes along the port test of the port it had.
	 */
	private void setNetworkSetting(String path, String value) {
		if (UPNP_ENABLED_PATH.equals(path) && !String.valueOf(value).equals(text(path))) {
			setUpUpnp("1".equals(value));
		}
		for (String[] port : PORTS) {
			String old = text(port[2]);
			if (port[2].equals(path) && !isEmpty(old) && !isEmpty(value)) {
				synchronized (this) {
					Element tests = find("/db/portTests", false);
					for (Element entry : tests == null ? new ArrayList<Element>() : tests.elements("entry")) {
						if (port[0].equals(entry.elementTextTrim("serviceName")) && old.trim().equals(entry.elementTextTrim("servicePort"))) {
							entry.element("servicePort").setText(value.trim());
						}
					}
				}
			}
		}
	}

	/**
	 * The unit's UPnP status: the routers that answer its search (none when UPnP is off), their names
	 * as the gateway's name; it asks none of them for a mapping, so it holds none.
	 */
	private void setUpUpnp(boolean enabled) {
		List<String> routers = enabled ? upnpRouters() : new ArrayList<String>();
		setText("/db/upnpStatus/systemStatus", "Routers: " + routers.size());
		setText("/db/System/ipConfig/gatewayName", String.join(",", routers));
		synchronized (this) {
			Element status = find("/db/upnpStatus", false);
			for (Element entry : status == null ? new ArrayList<Element>() : status.elements("entry")) {
				for (Element value : entry.elements()) {
					value.setText("");
				}
			}
		}
	}

	/** The names of the internet gateway devices that answer a UPnP search at the search address. */
	private static List<String> upnpRouters() {
		List<String> routers = new ArrayList<String>();
		byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_ADDRESS + ":" + SSDP_PORT + "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\n"
				+ "ST: urn:schemas-upnp-org:device:InternetGatewayDevice:1\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(search, search.length, InetAddress.getByName(SSDP_ADDRESS), SSDP_PORT));
			long end = System.currentTimeMillis() + SSDP_WAIT;
			byte[] buffer = new byte[2048];
			while (System.currentTimeMillis() < end) {
				socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
				DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
				socket.receive(answer);
				Matcher server = Pattern.compile("(?im)^SERVER:\\s*(.*?)\\s*$").matcher(new String(buffer, 0, answer.getLength(), StandardCharsets.US_ASCII));
				String name = server.find() ? server.group(1).replace(",", " ") : answer.getAddress().getHostAddress();
				if (!routers.contains(name)) {
					routers.add(name);
				}
			}
		} catch (IOException e) {
			// no more answers (or no network to search on)
		}
		return routers;
	}

	/** The MAC address (hex digits only) of this machine's default gateway, as its ARP table holds it; "" if none. */
	private static String gatewayMac() {
		try {
			String gateway = null;
			for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("/proc/net/route"))) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length > 2 && fields[1].equals("00000000") && !fields[2].equals("00000000")) {
					long hex = Long.parseLong(fields[2], 16);
					gateway = (hex & 0xff) + "." + (hex >> 8 & 0xff) + "." + (hex >> 16 & 0xff) + "." + (hex >> 24 & 0xff);
				}
			}
			for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("/proc/net/arp"))) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length > 3 && fields[0].equals(gateway) && !fields[3].equals("00:00:00:00:00:00")) {
					return fields[3].replace(":", "").toUpperCase(Locale.ROOT);
				}
			}
		} catch (IOException | RuntimeException e) {
			// no routing table to read here
		}
		return "";
	}

	// ---- asynchronous commands ----

	/**
	 * Starts a test or a wait on the unit; its events follow in the words its callers wait for. A
	 * command that waits for something the stand-in unit never has (a calibration on a line) sends
	 * nothing until it is stopped.
	 */
	Map<String, String> startAsync(final String path, final Map<String, String> args, final TSSequenceObserver events)
			throws IOException {
		checkAnswering();
		final String id;
		synchronized (this) {
			id = String.valueOf(nextInstanceId++);
		}
		final String name = path.substring(path.lastIndexOf('/') + 1);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// once the command is stopped (or started again) its events are no longer sent
				final TimerTask command = this;
				final TSSequenceObserver observer = (seqId, data) -> {
					if (asyncCommands.get(path) == command) {
						events.sequenceEvent(seqId, data);
					}
				};
				// on a thread of its own, as the tests wait on the network while the unit goes on
				Thread worker = new Thread(() -> {
					if (name.equals("servicePortTestAsynchCommand")) {
						observer.sequenceEvent(id, testPort(args.get(VALUE)));
						observer.sequenceEvent(id, "Timeout");
					} else if (name.equals("servicePortTestServerPingCommand")) {
						observer.sequenceEvent(id, pingTestServer());
						observer.sequenceEvent(id, "Timeout");
					} else if (name.equals("lockFileSystemAtLockdownAsyncCommand")) {
						// The stand-in unit carries no calls, so it is at lockdown at once.
						observer.sequenceEvent(id, "All Units Locked");
					} else if (name.equals("checkRingPatternAsynchCommand")) {
						ringPattern(path, id, observer, () -> asyncCommands.get(path) == command);
					} else if (name.equals("emailTestAsynchCommand")) {
						String value = args.get(VALUE);
						new StandInMailTest(settings("/db/System/emailConfig"), observer, id)
								.run(value == null ? "" : value.split(",")[0]);
					}
					asyncCommands.remove(path, command);
				}, "stand-in unit " + name);
				worker.setDaemon(true);
				worker.start();
			}
		};
		TimerTask previous = asyncCommands.put(path, task);
		if (previous != null) {
			previous.cancel();
		}
		timer.schedule(task, ASYNC_REPLY_DELAY);
		Map<String, String> resp = new HashMap<String, String>();
		resp.put(INSTANCE_ID, id);
		return resp;
	}

	/**
	 * The ring a line sees while the test runs: as many rings of the usual cadence (2 s on, 4 s off)
	 * as the line's first number lets ring before it answers, each state with the time spent in the
	 * one before; then it stops and the test times out.
	 */
	private void ringPattern(String path, String id, TSSequenceObserver observer, java.util.function.BooleanSupplier running) {
		Matcher line = Pattern.compile("/db/PSTN\\[(\\d+)\\]/box\\[(\\d+)\\]/.*").matcher(path);
		String event = line.matches() ? "RINGPATTERNEVENT_" + line.group(1) + "_" + line.group(2) + "_" : "RINGPATTERNEVENT_0_0_";
		int rings = line.matches() ? number(text(path.substring(0, path.lastIndexOf('/')) + "/dist[1]/callHandling/mode[1]/rings")) : 0;
		long previous = 0;
		for (int ring = 0; ring < Math.max(rings, 1) * 2 && running.getAsBoolean(); ring++) {
			observer.sequenceEvent(id, event + (ring % 2 == 0 ? "STATEON" : "STATEOFF") + "_PREVDURATION" + previous);
			previous = ring % 2 == 0 ? 2000 : 4000;
			try {
				Thread.sleep(previous);
			} catch (InterruptedException e) {
				return;
			}
		}
		observer.sequenceEvent(id, event + "STATESTOPPED_PREVDURATION" + previous);
		observer.sequenceEvent(id, "TIMEOUT");
	}

	/** The values of the elements under a path, by name. */
	private synchronized Map<String, String> settings(String path) {
		Map<String, String> values = new HashMap<String, String>();
		Element parent = find(path, false);
		if (parent != null) {
			for (Element element : parent.elements()) {
				values.put(element.getName(), element.getText());
			}
		}
		return values;
	}

	/**
	 * Tests the port of a port test entry: the unit listens on it at its own address and sends a probe
	 * to it from this machine. SERVER_PORT_RX when the probe arrives, SERVER_NO_PORT_DATA when it
	 * does not (or the port can't be had), SERVER_NACK for a service with no entry.
	 */
	private String testPort(String service) {
		for (int i = 1;; i++) {
			String entry = "/db/portTests/entry[" + i + "]/";
			String serviceName = text(entry + "serviceName");
			if (serviceName == null) {
				return "SERVER_NACK";
			}
			if (!serviceName.equals(service)) {
				continue;
			}
			try {
				InetAddress address = InetAddress.getByName(connectionInfo.substring(0, connectionInfo.lastIndexOf(':')));
				int port = Integer.parseInt(text(entry + "servicePort").trim());
				byte[] probe = service.getBytes(StandardCharsets.UTF_8);
				byte[] received = new byte[probe.length];
				if ("UDP".equalsIgnoreCase(text(entry + "serviceTransport"))) {
					try (DatagramSocket listener = new DatagramSocket(port, address); DatagramSocket sender = new DatagramSocket()) {
						listener.setSoTimeout(PROBE_TIMEOUT);
						sender.send(new DatagramPacket(probe, probe.length, address, port));
						listener.receive(new DatagramPacket(received, received.length));
					}
				} else {
					try (ServerSocket listener = new ServerSocket(port, 1, address); Socket sender = new Socket(address, port)) {
						listener.setSoTimeout(PROBE_TIMEOUT);
						sender.getOutputStream().write(probe);
						try (Socket accepted = accepted(listener)) {
							new DataInputStream(accepted.getInputStream()).readFully(received);
						}
					}
				}
				return Arrays.equals(probe, received) ? "SERVER_PORT_RX" : "SERVER_NO_PORT_DATA";
			} catch (IOException | RuntimeException e) {
				return "SERVER_NO_PORT_DATA";
			}
		}
	}

	private static Socket accepted(ServerSocket listener) throws IOException {
		Socket socket = listener.accept();
		socket.setSoTimeout(PROBE_TIMEOUT);
		return socket;
	}

	/**
	 * Reaches the port test server: the one the configuration names, else this machine, where the
	 * stand-in unit stands. DNS_FAILURE when its name doesn't resolve, SERVER_TIMEOUT when it doesn't
	 * answer, SERVER_ACK when it does.
	 */
	private String pingTestServer() {
		String server = text("/db/portTests/serverAddress");
		if (isEmpty(server)) {
			server = connectionInfo.substring(0, connectionInfo.lastIndexOf(':'));
		}
		try {
			return InetAddress.getByName(server.trim()).isReachable(PROBE_TIMEOUT) ? "SERVER_ACK" : "SERVER_TIMEOUT";
		} catch (UnknownHostException e) {
			return "DNS_FAILURE";
		} catch (IOException e) {
			return "SERVER_TIMEOUT";
		}
	}

	Map<String, String> stopAsync(String path) throws IOException {
		checkAnswering();
		TimerTask task = asyncCommands.remove(path);
		Map<String, String> resp = new HashMap<String, String>();
		if (task == null) {
			resp.put(WARNING, "NOT_RUNNING");
		} else {
			task.cancel();
		}
		return resp;
	}

	// ---- files ----

	private static String fileKey(String path, Map<String, String> args) {
		String url = args.get("url");
		return url == null ? path : path + "|" + url;
	}

	Map<String, String> upload(String path, Map<String, String> args, InputStream in, TSSequenceObserver observer)
			throws IOException {
		checkAnswering();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		byte[] data = bytes.toByteArray();
		Map<String, String> resp = new HashMap<String, String>();
		if (CONFIG_PATH.equals(path)) {
			TSBinaryWrapper pushed = TSUtils.constructBinaryWrapper(getFirmwareMajor(), getFirmwareMinor(),
					new java.io.ByteArrayInputStream(data));
			if (pushed == null) {
				resp.put(ERROR, "CONFIG_VERSION_MISMATCH");
				return resp;
			}
			StringBuffer xml = new StringBuffer();
			pushed.getConfigValue(0, 0, 0, 0, CONFIG_VALUE, 0, xml);
			if (xml.length() > 0) {
				try {
					Document document = new SAXReader().read(new StringReader(xml.toString()));
					synchronized (this) {
						config = document;
					}
				} catch (DocumentException e) {
					resp.put(ERROR, "CONFIG_UNREADABLE");
					return resp;
				}
			}
			synchronized (this) {
				image = pushed;
			}
		} else {
			String[] systemFile = systemFile(path);
			Matcher languageSlot = LANGUAGE_SLOT.matcher(path);
			if (systemFile != null || languageSlot.matches()) {
				long[] installed = readSystemFile(data, systemFile == null ? 0 : Integer.parseInt(systemFile[2]));
				if (installed == null) {
					resp.put(ERROR, "FILE_CHECKSUM_MISMATCH");
					return resp;
				}
				if (systemFile != null && systemFile[3].isEmpty()) {
					install(systemFile, installed);
				} else if (systemFile != null) {
					pendingFiles.put(path, installed);
				}
				if (languageSlot.matches()) {
					// prompts: the language is the version word's third byte
					int language = (int) (installed[1] >> 16 & 0xff);
					if (language < 1 || language > LANGUAGES.length) {
						resp.put(ERROR, "INVALID_LANGUAGE");
						return resp;
					}
					setText(languageSlot.group(1) + "/language", LANGUAGES[language - 1][0]);
					updatePromptsManifest();
				}
				setText(CLONING_STATUS_PATH, CLONING_COMPLETED);
			}
			Matcher greeting = GREETING.matcher(path);
			Matcher music = MUSIC_ON_HOLD.matcher(path);
			if (greeting.matches()) {
				// 4-bit ADPCM at 8 kHz: two samples a byte
				recordAudioFile("/db/autoAttendant[" + greeting.group(1) + "]/fileDate",
						"autoAttendantStats[" + greeting.group(1) + "]/greetingTime", data.length / 4);
			} else if (music.matches()) {
				// mu-law at 8 kHz: one sample a byte
				recordAudioFile(music.group(1) + "/fileDate", "musicStats[" + music.group(2) + "]/musicTime", data.length / 8);
			}
			files.put(fileKey(path, args), data);
		}
		if (observer != null) {
			final String id = String.valueOf(data.length);
			observer.sequenceEvent(id, data.length + "/" + data.length);
			observer.sequenceEvent(id, "CLONED");
		}
		return resp;
	}

	Map<String, String> download(String path, Map<String, String> args, OutputStream out) throws IOException {
		checkAnswering();
		Map<String, String> resp = new HashMap<String, String>();
		if (CONFIG_XML_PATH.equals(path)) {
			XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
			synchronized (this) {
				writer.write(config);
			}
			writer.flush();
		} else if (CONFIG_PATH.equals(path)) {
			writeImage(out);
		} else if (PORTS_FILE.matcher(path).matches()) {
			writePortsFile(out);
		} else {
			byte[] data = files.get(fileKey(path, args));
			if (data == null && path.endsWith("/mailboxByIndex") && args.get(VALUE) != null) {
				// An empty mailbox: its number, then no messages.
				data = new byte[MAILBOX_SIZE];
				int mailbox = number(args.get(VALUE));
				for (int i = 0; i < 4; i++) {
					data[i] = (byte) (mailbox >> (8 * i));
				}
			}
			if (data == null) {
				resp.put(ERROR, "FILE_NOT_FOUND");
			} else {
				out.write(data);
				out.flush();
			}
		}
		return resp;
	}

	/** The ports file: a port-info element for each port the configuration sets, read as it is now. */
	private void writePortsFile(OutputStream out) throws IOException {
		Document ports = DocumentHelper.createDocument(DocumentHelper.createElement("ports"));
		for (String[] port : PORTS) {
			String value = text(port[2]);
			if (!isEmpty(value)) {
				ports.getRootElement().addElement("port-info").addAttribute("appName", port[0])
						.addAttribute("minPort", value.trim()).addAttribute("protocol", port[1]);
			}
		}
		XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
		writer.write(ports);
		writer.flush();
	}

	/** The locales of the prompts in the language slots, a CRLF-separated line a slot, in slot order. */
	private synchronized void updatePromptsManifest() {
		List<String> locales = new ArrayList<String>();
		Element languages = find("/db/languages", false);
		for (Element slot : languages == null ? new ArrayList<Element>() : languages.elements("languageSlots")) {
			String locale = "";
			for (String[] language : LANGUAGES) {
				if (language[0].equals(slot.elementTextTrim("language"))) {
					locale = language[1];
				}
			}
			locales.add(locale);
		}
		setText("/db/platform/promptsManifest", String.join("\r\n", locales));
	}

	/** An audio file's date and its length in milliseconds, as the unit reports the files it holds. */
	private void recordAudioFile(String datePath, String lengthName, long milliseconds) {
		setText(datePath, new SimpleDateFormat("'DAY'd'_MONTH'M'_YEAR'yy'_TIME'h:mm:ssa", Locale.US).format(new Date()));
		for (String box : boxesInService()) {
			setText("/db/memoryStats/box[" + box + "]/" + lengthName, String.valueOf(milliseconds));
		}
	}

	// ---- system files ----

	private static String[] systemFile(String path) {
		for (String[] file : SYSTEM_FILES) {
			if (file[0].equals(path)) {
				return file;
			}
		}
		return null;
	}

	/**
	 * The checksum and version of a system file: after its leading bytes come its size, its CRC32
	 * and its version word (little-endian), and the CRC32 covers the version word and what follows.
	 * Null when the checksum does not match.
	 */
	private static long[] readSystemFile(byte[] data, int offset) {
		if (data.length < offset + 12) {
			return null;
		}
		CRC32 crc = new CRC32();
		crc.update(data, offset + 8, data.length - offset - 8);
		long stored = word(data, offset + 4);
		return crc.getValue() == stored ? new long[] { stored, word(data, offset + 8) } : null;
	}

	private static long word(byte[] data, int offset) {
		long value = 0;
		for (int i = 0; i < 4; i++) {
			value |= (data[offset + i] & 0xffL) << (8 * i);
		}
		return value;
	}

	/** The file's checksum and, for firmware and bootblock, its version, on every box in service. */
	private synchronized void install(String[] systemFile, long[] installed) {
		long version = installed[1] & 0x7fffffffL;
		if (version > 10000000L) {
			// the last two digits of long version words are not part of the version
			version /= 100;
		}
		String[] parts = { String.valueOf(version / 100000), String.valueOf(version / 1000 % 100), String.valueOf(version % 1000) };
		for (String box : boxesInService()) {
			String platform = "/db/platform/box[" + box + "]/";
			setText(platform + systemFile[1], String.format("%08X", installed[0]));
			if (systemFile[1].equals("checksum/firmware")) {
				setText(platform + "firmwareVerMajor", parts[0]);
				setText(platform + "firmwareVerMinor", parts[1]);
				setText(platform + "firmwareBuild", parts[2]);
				image = image.atVersion(getFirmwareMajor(), getFirmwareMinor());
			} else if (systemFile[1].equals("checksum/bootblock")) {
				setText(platform + "bootblockVerMajor", parts[0]);
				setText(platform + "bootblockVerMinor", parts[1]);
				setText(platform + "bootblockVerBuild", parts[2]);
			}
		}
	}

	private synchronized List<String> boxesInService() {
		List<String> boxes = new ArrayList<String>();
		Element platform = find("/db/platform", false);
		for (Element box : platform == null ? new ArrayList<Element>() : platform.elements("box")) {
			if ("IN_SERVICE".equals(box.elementTextTrim("operState"))) {
				boxes.add(box.attributeValue("id"));
			}
		}
		return boxes;
	}

	/** Whether the boxes in service run different firmware. */
	private boolean isMixedNetwork() {
		String firmware = null;
		for (String box : boxesInService()) {
			String platform = "/db/platform/box[" + box + "]/";
			String version = text(platform + "firmwareVerMajor") + "." + text(platform + "firmwareVerMinor") + "."
					+ text(platform + "firmwareBuild");
			if (firmware != null && !firmware.equals(version)) {
				return true;
			}
			firmware = version;
		}
		return false;
	}

	/** Writes the configuration image: the image's values plus the XML configuration. */
	private synchronized void writeImage(OutputStream out) throws IOException {
		StringWriter xml = new StringWriter();
		XMLWriter writer = new XMLWriter(xml, OutputFormat.createCompactFormat());
		writer.write(config);
		writer.flush();
		image.setConfigValue(0, 0, 0, 0, CONFIG_VALUE, 0, xml.toString());
		image.write(out);
	}

	// ---- reboot ----

	private synchronized void scheduleReboot(long delay) {
		cancelReboot();
		pendingReboot = new TimerTask() {
			@Override
			public void run() {
				reboot();
			}
		};
		timer.schedule(pendingReboot, delay);
	}

	private synchronized void cancelReboot() {
		if (pendingReboot != null) {
			pendingReboot.cancel();
			pendingReboot = null;
		}
	}

	/**
	 * Goes down, tells every attached system, and comes back after REBOOT_DOWN_TIME running the
	 * system files uploaded since its last start.
	 */
	private void reboot() {
		rebooting = true;
		for (Map.Entry<String, long[]> pending : pendingFiles.entrySet()) {
			install(systemFile(pending.getKey()), pending.getValue());
		}
		pendingFiles.clear();
		setText(CLONING_STATUS_PATH, NO_CLONING);
		for (TSSystem system : attached) {
			system.fireConnectionState(false);
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				startedAt = System.currentTimeMillis();
				rebooting = false;
				for (TSSystem system : attached) {
					system.fireConnectionState(true);
				}
			}
		}, REBOOT_DOWN_TIME);
	}
}
