package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.ProgramContext;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.comm.api.TSSystemsManagerImpl;
import com.welvotor.comm.api.TSUtils;
import com.welvotor.phoenix.commands.toolsMenu.updateFirmware.FirmwareUpgradeTask;
import com.welvotor.phoenix.commands.toolsMenu.updateFirmware.InitializeUpgradeTask;
import com.welvotor.phoenix.commands.toolsMenu.updateFirmware.UpgradeFirmwareTaskDialog;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.NewTemplateCommand;
import com.welvotor.phoenix.commands.troubleshootingMenu.testPorts.PortTestTask;
import com.welvotor.phoenix.commands.troubleshootingMenu.testPorts.PortTestTaskLoader;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.TaskListener;
import com.welvotor.phoenix.common.TaskWorker;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.accesstypes.EncryptedStringDataAccessType;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.data.impl.CommunicationManagerImpl;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.portConflict.PortFileLoader;
import com.welvotor.phoenix.portConflict.PortInfo;
import com.welvotor.phoenix.portConflict.PortsInUseCacher;
import com.welvotor.phoenix.util.tfl.TFLFile;
import com.welvotor.phoenix.voicemailpreferences.VoiceMailStats;
import com.welvotor.phoenix.voicemailpreferences.VoiceMailStatsLoader;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.richclient.application.ApplicationWindow;

/**
 * Jobs on a live unit (the stand-in unit, on a port of this test's own), through the program's own tasks and
 * loaders as its context joins them, without a window: Test Ports, a password asked for on the next connection,
 * Update Firmware with a package made here, and the reboot it ends with.
 */
class LiveUnitJobsTest {

	/**
	 * Fixed port, set as PORT_PROPERTY and passed to every connect, including the second manager's
	 * attempt during a reboot.
	 */
	private static final int PORT = 9461;
	/**
	 * Read after connecting: "1" while a password is set and "0" once it is emptied, as the
	 * password test asserts.
	 */
	private static final String PROTECTED = "/db/accessManagement/isPasswordProtected";

	/**
	 * Loaded once for the class and shared by every test, so a test that changes the unit restores
	 * it in a finally block.
	 */
	private static ClassPathXmlApplicationContext context;
	private static CommunicationManager communicationManager;

	/**
	 * Static, so it lasts for the whole class: unit.tsd stays in place, and each firmware package
	 * is written here under a name that holds its version.
	 */
	@TempDir
	static Path dir;

	/**
	 * Runs once before any test, so the edited unit file and both properties exist before the
	 * first connect.
	 */
	@BeforeAll
	static void loadContext() throws Exception {
		context = ProgramContext.load();
		communicationManager = context.getBean("communicationManager", CommunicationManager.class);

		// the unit serves the new template with two port tests on free ports of this machine
		Document config = new SAXReader().read(new File(NewTemplateCommand.NEW_TEMPLATE_FILE));
		String[][] tests = { { "HTTP", "TCP" }, { "SIP", "UDP" } };
		for (int i = 0; i < tests.length; i++) {
			String entry = "/db/portTests/entry[@id='" + (i + 1) + "']/";
			config.selectSingleNode(entry + "serviceName").setText(tests[i][0]);
			config.selectSingleNode(entry + "serviceTransport").setText(tests[i][1]);
			// Port 0 lets the system pick a free port, and try-with-resources closes the socket at
			// once, so the number is free when it is written but not reserved.
			try (ServerSocket free = new ServerSocket(0)) {
				config.selectSingleNode(entry + "servicePort").setText(String.valueOf(free.getLocalPort()));
			}
		}
		// This enables box 1 of local voicemail 2 and names local extension 2 "105";
		// memoryUsageListsTheMailboxesWithVoicemail finds exactly these as LVM_box1_ext2 with
		// display name 105.
		config.selectSingleNode("/db/localVM[@id='2']/box[@id='1']/activationType").setText("LEXT_ENABLED_VMTYPE_VM");
		config.selectSingleNode("/db/localExt[@id='2']/box[@id='1']/displayName").setText("105");
		config.getRootElement().element("upnpStatus").addElement("systemStatus").setText("Mappings: 0");
		// a unit of two boxes of current firmware: the update asks whether the network is mixed and follows the copies by events
		config.selectSingleNode("/db/platform/box[@id='2']/operState").setText("IN_SERVICE");
		// Both boxes get 6, 20 and 60, which is the version the firmware test reads back as
		// before.
		for (String box : new String[] { "1", "2" }) {
			config.selectSingleNode("/db/platform/box[@id='" + box + "']/firmwareVerMajor").setText("6");
			config.selectSingleNode("/db/platform/box[@id='" + box + "']/firmwareVerMinor").setText("20");
			config.selectSingleNode("/db/platform/box[@id='" + box + "']/firmwareBuild").setText("60");
		}
		File file = dir.resolve("unit.tsd").toFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			new XMLWriter(out).write(config);
		}
		System.setProperty(TSSystemsManagerImpl.CONFIG_PROPERTY, file.getPath());
		System.setProperty(TSSystemsManagerImpl.PORT_PROPERTY, String.valueOf(PORT));
	}

	/** File > Open WelvoTor Unit... at this machine's address. */
	@BeforeEach
	void connect() throws Exception {
		assertTrue(communicationManager.connect("127.0.0.1", PORT));
		communicationManager.getDataManager().openSession();
		// Cleared after each connect so that system properties come from this connection, not from
		// values cached by an earlier test.
		TSPropertiesLoader.clearCachedSystemProperties();
	}

	@AfterEach
	void disconnect() {
		// Runs even after a failure, and the password test also calls it directly to reconnect.
		communicationManager.disconnect();
	}

	/** Runs the tasks as the program's dialogs do, inserted and appended ones included; gives the errors shown. */
	private static List<String> run(Task... tasks) {
		// Only appendError records anything and every other callback is ignored, so an empty
		// result means no error was reported.
		final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
		TaskListener listener = new TaskListener() {
			public void statusChange(Task.TaskStatus status, Task task) {
			}

			public void progressUpdate(long current, long total) {
			}

			public void insertTask(Task newTask) {
			}

			public void appendTask(Task newTask) {
			}

			public void appendInfo(String message) {
			}

			public void appendWarning(String message) {
			}

			public void appendError(String message) {
				errors.add(message);
			}
		};
		List<Task> list = new ArrayList<Task>();
		Collections.addAll(list, tasks);
		// run() is called directly rather than on a new thread, so the error list is complete when
		// it returns.
		new TaskWorker(listener, list).run();
		return errors;
	}

	@Test
	@Timeout(60)
	void testPortsShowsEachTestsStatusAndEnds() throws Exception {
		ObjectListHolder<PortTestTask> tests = new ObjectListHolder<PortTestTask>();
		PortTestTaskLoader loader = new PortTestTaskLoader();
		loader.setCommunicationManager(communicationManager);
		loader.load(tests);
		// Three tasks come back, though loadContext filled only entries 1 and 2. The first answers
		// SERVER_ACK and the other two SERVER_PORT_RX, so the asserts below depend on list order.
		assertEquals(3, tests.getSize());

		assertEquals(Collections.emptyList(), run(tests.getList().toArray(new Task[0])));
		assertEquals("SERVER_ACK", tests.getList().get(0).getResponse());
		for (PortTestTask test : tests.getList()) {
			assertEquals(Task.TaskStatus.DONE, test.getStatus());
		}
		assertEquals("SERVER_PORT_RX", tests.getList().get(1).getResponse());
		assertEquals("SERVER_PORT_RX", tests.getList().get(2).getResponse());
	}

	private boolean unlocks(String password) throws Exception {
		CommandEntry unlock = new CommandEntry("/db/accessManagement/unlockSystemAccessCommand");
		unlock.setValue(TSUtils.encryptPassword(password, false));
		communicationManager.getDataManager().execute(unlock);
		// The literal comes first, so a null response gives false; only PWD_OK counts as unlocked.
		return "PWD_OK".equals(unlock.getResponse());
	}

	@Test
	void aPasswordSetInAdministrationIsAskedForOnTheNextConnection() throws Exception {
		// as the Administration view's loader writes it, then File > Save to WelvoTor
		String path = "/db/System/password";
		communicationManager.getDataManager().set(path, EncryptedStringDataAccessType.getInstance().translateValueForDB(path, "4321"));
		communicationManager.getDataManager().commit();
		try {
			// The test's own lifecycle methods are used to reconnect, so the protection flag is
			// read on a fresh connection.
			disconnect();
			connect();
			// what AuthenticationDialog asks before it shows itself
			assertEquals("1", communicationManager.getDataManager().get(PROTECTED));
			assertFalse(unlocks("wrong"));
			assertTrue(unlocks("4321"));
		} finally {
			// Emptying the password in finally, even after a failed assertion, keeps later tests
			// on an unprotected unit; the assert after the block confirms it.
			communicationManager.getDataManager().set(path, "");
			communicationManager.getDataManager().commit();
		}
		assertEquals("0", communicationManager.getDataManager().get(PROTECTED));
	}

	/** A firmware package as TFLFile reads it: one FIRMWARE entry of the version. */
	private static File firmwarePackage(int version) throws Exception {
		// The body is the version in 4 little-endian bytes followed by 4096 zero bytes, 4100 bytes
		// in all, and its CRC32 covers all of them.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		le(body, version, 4);
		body.write(new byte[4096]);
		CRC32 crc = new CRC32();
		crc.update(body.toByteArray());
		// The entry is 8 zero bytes, then 4096 and the body's CRC in 4 bytes each, then the body:
		// 8 + 4 + 4 + 4100 = 4116 bytes.
		ByteArrayOutputStream entry = new ByteArrayOutputStream();
		entry.write(new byte[8]);
		le(entry, 4096, 4);
		le(entry, crc.getValue(), 4);
		body.writeTo(entry);
		// The header is TSH002, 1 in 2 bytes, 4116 in 4 bytes, 8 zero bytes and FIRMWARE padded to
		// 16, which makes 36 bytes. Their CRC32 follows, so the entry starts at byte 40 and the
		// file is 4156 bytes.
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write("TSH002".getBytes("US-ASCII"));
		le(file, 1, 2);
		le(file, entry.size(), 4);
		le(file, 0, 8);
		file.write(String.format("%-16s", "FIRMWARE").getBytes("US-ASCII"));
		// Reset is needed because crc still holds the body's checksum.
		crc.reset();
		crc.update(file.toByteArray());
		le(file, crc.getValue(), 4);
		entry.writeTo(file);
		File tfl = dir.resolve("firmware" + version + ".tfl").toFile();
		try (FileOutputStream out = new FileOutputStream(tfl)) {
			file.writeTo(out);
		}
		return tfl;
	}

	/**
	 * Writes little-endian: byte i is the value shifted right by 8*i, and write keeps the low 8
	 * bits, so 4096 in 4 bytes gives 00 10 00 00.
	 */
	private static void le(ByteArrayOutputStream out, long value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write((int) (value >> (8 * i)));
		}
	}

	@Test
	void updateFirmwareRunsThroughItsRebootAndEachBoxRunsTheNewVersion() throws Exception {
		int before = TSPropertiesLoader.getSystemProperties(communicationManager).getFirmwareVersionAsInt();
		// Adding 1001 to the version the boxes run gives the package a higher version number.
		int version = before + 1001;
		String file = firmwarePackage(version).getPath();
		// Tools > Update Firmware with the package chosen and automatic reboot checked: StartUpgradeCommand's task
		UpgradeFirmwareTaskDialog dialog = new UpgradeFirmwareTaskDialog(communicationManager) {
			protected ApplicationWindow getActiveWindow() {
				// A proxy that returns null from every call is given as the active window, so no
				// real window has to exist.
				return (ApplicationWindow) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ApplicationWindow.class }, (p, m, a) -> null);
			}
			public String getTargetFile() {
				return file;
			}
			public void reloadCurrentVersionComp() {
			}
			public int getCurrentVersion() {
				return before;
			}
			public boolean isAutoReboot() {
				return true;
			}
		};
		InitializeUpgradeTask upgrade = new InitializeUpgradeTask(communicationManager, dialog, null);
		assertEquals(Collections.emptyList(), run(upgrade));
		assertEquals(Task.TaskStatus.DONE, upgrade.getStatus());

		assertTrue(communicationManager.isSystem());
		assertFalse(communicationManager.isRebooting());
		// Cleared again so that the boxes are read after the update, not from values cached at
		// connect.
		TSPropertiesLoader.clearCachedSystemProperties();
		List<TSBox> boxes = TSPropertiesLoader.getSystemProperties(communicationManager).getActiveBoxes();
		assertEquals(2, boxes.size());
		for (TSBox box : boxes) {
			assertEquals(version, box.getFirmwareVersionInt());
		}
		// the same package again: nothing left to load
		assertEquals(1, run(new FirmwareUpgradeTask(communicationManager, null, null, file, true)).size());
	}

	/** Tools > Update Firmware with a package cut short, as by a broken download: it is refused, not read on for ever. */
	@Test
	@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void aFirmwarePackageCutShortIsRefused() throws Exception {
		// SEPARATE_THREAD puts the test on its own thread, so a read that never returns still
		// fails at 10 seconds. Dropping 100 bytes from 4156 leaves 4056, so the file ends inside
		// the firmware body.
		Path tfl = firmwarePackage(7).toPath();
		byte[] whole = Files.readAllBytes(tfl);
		Files.write(tfl, Arrays.copyOf(whole, whole.length - 100));
		assertThrows(IOException.class, () -> new TFLFile(tfl.toString()));
	}

	@Test
	void rebootAtTheNextLockdownGoesDownAndComesBackConnected() throws Exception {
		// One listener on both events counts down twice, so any two events in any order release
		// the latch.
		CountDownLatch downAndBack = new CountDownLatch(2);
		PropertyChangeListener listener = event -> downAndBack.countDown();
		communicationManager.addPropertyChangeListener("REBOOT_STARTED", listener);
		communicationManager.addPropertyChangeListener("REBOOT_FINISHED", listener);
		try {
			// what Tools > Reboot WelvoTor asks for "at the next lockdown"
			communicationManager.rebootOnLockdown();
			// A false result after 30 seconds fails the test instead of leaving it hanging.
			assertTrue(downAndBack.await(30, TimeUnit.SECONDS));
		} finally {
			// Removed in finally so that the listeners do not stay on the shared manager into
			// later tests.
			communicationManager.removePropertyChangeListener("REBOOT_STARTED", listener);
			communicationManager.removePropertyChangeListener("REBOOT_FINISHED", listener);
		}
		assertTrue(communicationManager.isSystem());
		assertEquals("IN_SERVICE", communicationManager.getDataManager().get("/db/platform/box[1]/operState"));
	}

	/** File > Open WelvoTor Unit... while the unit reboots: the connection is refused and nothing is left connected. */
	@Test
	void openingAUnitWhileItRebootsFails() throws Exception {
		CountDownLatch down = new CountDownLatch(1);
		CountDownLatch back = new CountDownLatch(1);
		PropertyChangeListener started = event -> down.countDown();
		PropertyChangeListener finished = event -> back.countDown();
		communicationManager.addPropertyChangeListener("REBOOT_STARTED", started);
		communicationManager.addPropertyChangeListener("REBOOT_FINISHED", finished);
		try {
			// The connect attempt comes only after REBOOT_STARTED. The test then waits for
			// REBOOT_FINISHED before it ends, so the next test's connect finds the unit up again.
			communicationManager.rebootNow();
			assertTrue(down.await(30, TimeUnit.SECONDS));
			// A separate manager, so the failed attempt does not touch the shared connection.
			CommunicationManagerImpl other = new CommunicationManagerImpl();
			assertFalse(other.connect("127.0.0.1", PORT));
			assertFalse(other.isConnected());
			assertTrue(back.await(30, TimeUnit.SECONDS));
		} finally {
			communicationManager.removePropertyChangeListener("REBOOT_STARTED", started);
			communicationManager.removePropertyChangeListener("REBOOT_FINISHED", finished);
		}
	}

	/** What VoIP Troubleshooting and Extensions IP load first: the unit's ports, as saved to it last. */
	@Test
	void theUnitsPortsFileHoldsThePortsItsConfigurationSets() throws Exception {
		// Both objects are single instances, so the ports that loadFiles reads are what the cache
		// returns below.
		PortFileLoader ports = PortFileLoader.getInstance();
		ports.setCommunicationManager(communicationManager);
		String path = "/db/VoIP/sys/trunkSipPort";
		// Kept both as the expected SIP port and as the value restored in finally.
		String before = communicationManager.getDataManager().get(path);
		try {
			// forceReload before each loadFiles, so the second load reads the changed port rather
			// than keeping the first result.
			ports.forceReload();
			ports.loadFiles();
			PortsInUseCacher cache = PortsInUseCacher.getInstance();
			assertEquals(Integer.parseInt(before), cache.getPortInfoByNameAndProt("SIP", PortInfo.Protocol.UDP).getMinPort());
			assertEquals(80, cache.getPortInfoByNameAndProt("HTTP", PortInfo.Protocol.TCP).getMinPort());

			communicationManager.getDataManager().set(path, "5070");
			communicationManager.getDataManager().commit();
			ports.forceReload();
			ports.loadFiles();
			assertEquals(5070, cache.getPortInfoByNameAndProt("SIP", PortInfo.Protocol.UDP).getMinPort());
		} finally {
			communicationManager.getDataManager().set(path, before);
			communicationManager.getDataManager().commit();
			// The relative name resolves against the working directory; deleting the file there
			// keeps it out of later runs.
			new File("portsInUse.xml").delete();
		}
	}

	/** Tools > Memory Usage and Voicemail Manager > Mailbox Status: a row for each mailbox that takes voicemail, by its extension's number. */
	@Test
	void memoryUsageListsTheMailboxesWithVoicemail() throws Exception {
		ObjectListHolder<VoiceMailStats> stats = new ObjectListHolder<VoiceMailStats>();
		VoiceMailStatsLoader loader = new VoiceMailStatsLoader();
		loader.setCommunicationManager(communicationManager);
		loader.load(stats);
		assertEquals(1, stats.getSize());
		assertEquals("LVM_box1_ext2", stats.getList().get(0).getVoicemailID());
		assertEquals("105", stats.getList().get(0).getDisplayName());
	}

	/** Tools > Update Firmware with a package that also carries an entry of a kind the program does not know: it is read past, and the firmware after it is found. */
	@Test
	void aFirmwarePackageWithAnUnknownEntryIsRead() throws Exception {
		// Starts from the 4156-byte package with one entry; 612345 is just the version to look for
		// at the end.
		byte[] whole = Files.readAllBytes(firmwarePackage(612345).toPath());
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// Keeps TSH002 and writes 2 where firmwarePackage wrote 1, then a first header with size
		// 10 and name NEWPART in the same 4 + 8 + 16 byte layout.
		file.write(whole, 0, 6);
		le(file, 2, 2);
		le(file, 10, 4);
		le(file, 0, 8);
		file.write(String.format("%-16s", "NEWPART").getBytes("US-ASCII"));
		// Bytes 8 to 35 of the old file are the FIRMWARE header without its leading fields, 28
		// bytes, so the two headers end at byte 64.
		file.write(whole, 8, 28);
		// A single CRC32 over all 64 header bytes takes the place of the old checksum at bytes 36
		// to 39, which is not copied.
		CRC32 crc = new CRC32();
		crc.update(file.toByteArray());
		le(file, crc.getValue(), 4);
		// Ten zero bytes fill the NEWPART entry of size 10. The firmware entry, from byte 40 of
		// the old file, follows unchanged.
		file.write(new byte[10]);
		file.write(whole, 40, whole.length - 40);
		Path tfl = dir.resolve("unknown.tfl");
		Files.write(tfl, file.toByteArray());
		assertEquals(612345, new TFLFile(tfl.toString()).getFirmwareVersion());
	}
}
