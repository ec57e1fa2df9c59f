// Stand-in for the unit behind the communication library (com.welvotor.comm.api): a phone system
// unit simulated on this machine. It answers get/set/command on the configuration paths from an
// XML configuration of the same format that the program opens as a file (a plain XML document or a
// zip holding a CONFIG entry), keeps what is set in memory, keeps uploaded files in memory, and
// writes its configuration out as an image in TSBinaryWrapper's format (the XML travels in the
// image as the value named CONFIG_XML).
package com.welvotor.comm.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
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
	/** Milliseconds after which an asynchronous command reports TIMEOUT: the stand-in has no lines or ports to test. */
	private static final long ASYNC_TIMEOUT = 5000;

	private static final String CONFIG_PATH = "/db/System/config";
	private static final String CONFIG_XML_PATH = "/db/System/configxml";
	private static final String PASSWORD_PATH = "/db/System/password";
	private static final String PASSWORD_PROTECTED_PATH = "/db/accessManagement/isPasswordProtected";

	private final String connectionInfo;
	private final String connectionType;
	private Document config;
	private TSBinaryWrapper image;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final List<TSSystem> attached = new CopyOnWriteArrayList<TSSystem>();
	private final Map<String, TimerTask> asyncCommands = new ConcurrentHashMap<String, TimerTask>();
	private final Timer timer = new Timer("stand-in unit", true);
	private TimerTask pendingReboot;
	private volatile boolean rebooting;
	private int nextInstanceId = 1;

	private StandInUnit(String connectionInfo, String connectionType, Document config, TSBinaryWrapper image) {
		this.connectionInfo = connectionInfo;
		this.connectionType = connectionType;
		this.config = config;
		this.image = image != null ? image : new TSBinaryWrapper(getFirmwareMajor(), getFirmwareMinor());
	}

	/** A live unit serving the configuration file (XML, or a zip with a CONFIG entry). */
	static StandInUnit live(String connectionInfo, File configFile) throws IOException {
		return new StandInUnit(connectionInfo, "CONNTYPE_IP", readConfiguration(configFile), null);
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

	private String boxValue(String name) {
		String box = text("/db/System/connectedBox");
		return text("/db/platform/box[" + (box == null || box.isEmpty() ? "1" : box.trim()) + "]/" + name);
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
		String value = text(path);
		if (value == null) {
			resp.put(ERROR, "PATH_NOT_FOUND");
		} else {
			resp.put(VALUE, value);
		}
		return resp;
	}

	Map<String, String> set(String path, Map<String, String> args) throws IOException {
		checkAnswering();
		setText(path, args.get(VALUE));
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
		} else if (name.equals("unlockSystemAccessCommand") || name.equals("deprecatedUnlockSystemAccessCommand")) {
			String given = value == null ? "" : TSUtils.decryptPassword(value, false);
			resp.put(RESPONSE, given.equals(getPassword()) ? "PWD_OK" : "PWD_FAIL");
		} else if (name.equals("setPasswordCommand")) {
			setText(PASSWORD_PATH, value == null ? "" : value);
			setText(PASSWORD_PROTECTED_PATH, getPassword().isEmpty() ? "0" : "1");
			resp.put(RESPONSE, "");
		} else if (name.equals("lockSystemCommand") || name.equals("deprecatedUseSystemCommand")) {
			boolean lock = !"unlock".equals(value);
			resp.put(RESPONSE, lock ? "LOCK_OPERATION_SUCCEEDED" : "UNLOCK_OPERATION_SUCCEEDED");
		} else if (name.equals("unlockSystemCommand")) {
			resp.put(RESPONSE, "UNLOCK_OPERATION_SUCCEEDED");
		} else if (name.equals("rebootNowCommand") || name.equals("deprecatedRebootNowCommand")
				|| name.equals("rebootWhenIdleCommand")) {
			// The stand-in unit carries no calls, so it is always idle.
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
		} else if (name.equals("rebootLockdownCommand") || name.equals("deprecatedRebootLockdownCommand")) {
			// Waits for a lockdown, which the stand-in unit never enters; cancelRebootCommand drops it.
			cancelReboot();
			resp.put(RESPONSE, "");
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
		} else {
			// Any other command (commit, getconfigbin, cache clearing, checks) is accepted; a
			// configuration node at the command's path gives its answer.
			String stored = text(path);
			resp.put(RESPONSE, stored == null ? "" : stored);
		}
		return resp;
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

	// ---- asynchronous commands ----

	Map<String, String> startAsync(final String path, Map<String, String> args, final TSSequenceObserver observer)
			throws IOException {
		checkAnswering();
		final String id;
		synchronized (this) {
			id = String.valueOf(nextInstanceId++);
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				asyncCommands.remove(path);
				observer.sequenceEvent(id, "TIMEOUT");
			}
		};
		TimerTask previous = asyncCommands.put(path, task);
		if (previous != null) {
			previous.cancel();
		}
		timer.schedule(task, ASYNC_TIMEOUT);
		Map<String, String> resp = new HashMap<String, String>();
		resp.put(INSTANCE_ID, id);
		return resp;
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
		} else {
			byte[] data = files.get(fileKey(path, args));
			if (data == null) {
				resp.put(ERROR, "FILE_NOT_FOUND");
			} else {
				out.write(data);
				out.flush();
			}
		}
		return resp;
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

	/** Goes down, tells every attached system, and comes back after REBOOT_DOWN_TIME. */
	private void reboot() {
		rebooting = true;
		for (TSSystem system : attached) {
			system.fireConnectionState(false);
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				rebooting = false;
				for (TSSystem system : attached) {
					system.fireConnectionState(true);
				}
			}
		}, REBOOT_DOWN_TIME);
	}
}
