package com.welvotor.phoenix.ipconfiguration;

import com.welvotor.phoenix.ProgramContext;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.comm.api.TSSystemsManagerImpl;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.commands.troubleshootingMenu.testPorts.PortTestDetails;
import com.welvotor.phoenix.commands.troubleshootingMenu.testPorts.PortTestTask;
import com.welvotor.phoenix.commands.troubleshootingMenu.testPorts.PortTestTaskForm;
import com.welvotor.phoenix.commands.troubleshootingMenu.testPorts.PortTestTaskLoader;
import com.welvotor.phoenix.commands.troubleshootingMenu.voipTroubleshooting.VoIPTroubleshooting;
import com.welvotor.phoenix.commands.troubleshootingMenu.voipTroubleshooting.VoIPTroubleshootingLoader;
import com.welvotor.phoenix.commands.upnpStatus.UPnPStatus;
import com.welvotor.phoenix.commands.upnpStatus.UPnPStatusLoader;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.TaskWorker;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.ui.JHyperlink;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

/**
 * IP Configuration > Change Proxy on a new template of two units, through the view's own loader as the context
 * joins it, without a window; and, on a stand-in unit serving such a template, the network status of About and of
 * IP Configuration, the UPnP status and the manual port forwarding.
 */
class IPConfigurationJobsTest {

	private static ClassPathXmlApplicationContext context;
	private static CommunicationManager communicationManager;

	@TempDir
	Path dir;

	@BeforeAll
	static void loadContext() {
		context = ProgramContext.load();
		communicationManager = context.getBean("communicationManager", CommunicationManager.class);
	}

	@AfterEach
	void close() {
		communicationManager.disconnect();
	}

	/** File > New Template... with a 248 VS and a 240 VS, then File > Open of the new file. */
	private File openNewTemplate() throws Exception {
		File file = ProgramContext.newTemplate(context, dir.resolve("two.tsd").toFile(), UnitType.HW_248vs, UnitType.HW_240vs);
		assertTrue(communicationManager.connect(file));
		communicationManager.getDataManager().openSession();
		return file;
	}

	/** What the view shows: the loader's IPConfiguration. */
	private static IPConfiguration load() throws Exception {
		IPConfiguration ipConfiguration = new IPConfiguration();
		((IPConfigurationLoader) context.getBean("ipConfigLoader")).load(ipConfiguration);
		return ipConfiguration;
	}

	@Test
	void changeProxyOffersTheUnitsInServiceAndTheChosenUnitIsSavedAndReadBack() throws Exception {
		File file = openNewTemplate();
		IPConfiguration ipConfiguration = load();
		assertEquals("UNIT_1", ipConfiguration.getProxy());
		// the Change Proxy dialog enables the units in service only
		UnitIPInformation[] box = ipConfiguration.getBox();
		assertTrue(box[0].isActive());
		assertTrue(box[1].isActive());
		assertFalse(box[2].isActive());

		// the dialog's choice goes into the form, File > Save writes the form through the loader
		ipConfiguration.setProxy(box[1].getUnitID());
		((IPConfigurationLoader) context.getBean("ipConfigLoader")).save(ipConfiguration);
		communicationManager.getDataManager().commit();
		communicationManager.disconnect();

		assertTrue(communicationManager.connect(file));
		communicationManager.getDataManager().openSession();
		assertEquals("UNIT_2", load().getProxy());
	}

	/** Change Proxy... on a file whose proxy is empty, so no unit begins selected: OK without picking a unit. */
	@Test
	void okInChangeProxyWithNoUnitPickedKeepsTheProxy() throws Exception {
		openNewTemplate();
		communicationManager.getDataManager().set("/db/System/ipConfig/proxy", "");
		IPConfiguration ipConfiguration = load();
		Class<?> type = Class.forName(IPConfigurationForm.class.getName() + "$ChangeProxyDialog");
		Constructor<?> create = type.getDeclaredConstructor(String.class, UnitIPInformation[].class);
		Method content = type.getDeclaredMethod("createDialogContentPane");
		Method ok = ApplicationDialog.class.getDeclaredMethod("getFinishCommand");
		Method selected = type.getDeclaredMethod("getSelectedUnit");
		create.setAccessible(true);
		content.setAccessible(true);
		ok.setAccessible(true);
		selected.setAccessible(true);
		Object dialog = create.newInstance(ipConfiguration.getProxy(), ipConfiguration.getBox());
		content.invoke(dialog);
		((ActionCommand) ok.invoke(dialog)).execute();
		assertEquals("", selected.invoke(dialog));
	}

	/** File > Open WelvoTor Unit... on a stand-in unit on this machine serving a new template of two units. */
	private void connectLive() throws Exception {
		connectLive(ProgramContext.newTemplate(context, dir.resolve("unit.tsd").toFile(), UnitType.HW_248vs, UnitType.HW_240vs));
	}

	private void connectLive(File file) throws Exception {
		System.setProperty(TSSystemsManagerImpl.CONFIG_PROPERTY, file.getPath());
		System.setProperty(TSSystemsManagerImpl.PORT_PROPERTY, "9463");
		assertTrue(communicationManager.connect("127.0.0.1", 9463));
		communicationManager.getDataManager().openSession();
		TSPropertiesLoader.clearCachedSystemProperties();
	}

	@AfterEach
	void stopUnit() {
		System.clearProperty(TSSystemsManagerImpl.CONFIG_PROPERTY);
		System.clearProperty(TSSystemsManagerImpl.PORT_PROPERTY);
	}

	/** About > My WelvoTor system, as its dialog reads each unit; and the units of IP Configuration, set by DHCP. */
	@Test
	void theNetworkStatusShowsEachUnitInServiceWithItsMacAddressAtTheAddressItAnswersAt() throws Exception {
		connectLive();
		List<String> macs = new ArrayList<String>();
		for (TSBox box : TSPropertiesLoader.getSystemProperties(communicationManager).getActiveBoxes()) {
			assertEquals("127.0.0.1", communicationManager.getDataManager().execute("/db/System/ipConfig/box[" + box.getId() + "]/ipAddressInUse"));
			assertFalse(macs.contains(box.getMacAddress()) || box.getMacAddress().isEmpty(), box.getMacAddress());
			macs.add(box.getMacAddress());
		}
		assertEquals(2, macs.size());
		IPConfiguration ipConfiguration = load();
		assertEquals("AUTO", ipConfiguration.getObtainIpInfo());
		assertEquals("127.0.0.1", ipConfiguration.getBox()[1].getIpAddress());
	}

	/** VoIP Troubleshooting: a SIP port and UPnP turned on, saved to the unit; no router answers it here. */
	@Test
	void withNoRouterAnsweringUPnPThePortsToForwardByHandFollowTheSavedSipPort() throws Exception {
		connectLive();
		VoIPTroubleshootingLoader loader = new VoIPTroubleshootingLoader();
		loader.setCommunicationManager(communicationManager);
		VoIPTroubleshooting troubleshooting = new VoIPTroubleshooting();
		loader.load(troubleshooting);
		troubleshooting.setSipPort(5070);
		troubleshooting.setUpnpEnabled(true);
		loader.save(troubleshooting);
		communicationManager.getDataManager().commit();

		assertEquals("ipconfiguration.forwarding.manual.label", load().getForwardingLinkKey());
		List<PortTestEntry> entries = new ArrayList<PortTestEntry>();
		((PortTestEntryLoader) context.getBean("portTestEntryLoader")).load(entries);
		List<String> manual = new ArrayList<String>();
		for (PortTestEntry entry : entries) {
			manual.add(entry.getServiceName() + " " + entry.getServicePort() + " " + entry.getIpAddress());
		}
		assertEquals(List.of("HTTP 80 192.168.1.2", "SIP 5070 192.168.1.2"), manual);
		UPnPStatusLoader upnp = new UPnPStatusLoader();
		upnp.setCommunicationManager(communicationManager);
		ObjectListHolder<UPnPStatus> status = new ObjectListHolder<UPnPStatus>();
		upnp.load(status);
		assertEquals(Integer.valueOf(5070), status.getList().get(1).getExternalPort());
		assertEquals(UPnPStatus.NOT_MAPPED, status.getList().get(1).getState());
	}

	/** Troubleshooting > Test Ports (IP Configuration > Check Firewall): Run port tests, as the dialog runs them. */
	@Test
	@Timeout(60)
	void testPortsShowsEachPortsStatusIconAndAFailedPortsTroubleshootingLink() throws Exception {
		// the HTTP test's port is held by another program of this machine, the SIP test's is free
		try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			int free;
			try (DatagramSocket socket = new DatagramSocket(0)) {
				free = socket.getLocalPort();
			}
			File file = ProgramContext.newTemplate(context, dir.resolve("unit.tsd").toFile(), UnitType.HW_248vs);
			assertTrue(communicationManager.connect(file));
			communicationManager.getDataManager().openSession();
			communicationManager.getDataManager().set("/db/portTests/entry[1]/servicePort", String.valueOf(held.getLocalPort()));
			communicationManager.getDataManager().set("/db/portTests/entry[2]/servicePort", String.valueOf(free));
			communicationManager.getDataManager().commit();
			communicationManager.disconnect();
			connectLive(file);

			ObjectListHolder<PortTestTask> tests = new ObjectListHolder<PortTestTask>();
			PortTestTaskLoader loader = new PortTestTaskLoader();
			loader.setCommunicationManager(communicationManager);
			loader.load(tests);
			JComponent form = new PortTestTaskForm(tests).getControl();
			new TaskWorker(new PortTestDetails(), new ArrayList<Task>(tests.getList())).run();

			// the Internet connection, HTTP and SIP rows: each shows its test's icon, the failed HTTP test its link
			List<Icon> icons = new ArrayList<Icon>();
			List<String> links = new ArrayList<String>();
			for (Component component : ProgramContext.components(form, new ArrayList<Component>())) {
				if (component instanceof JHyperlink) {
					links.add(component.isVisible() ? ((JHyperlink) component).getText() : "");
				} else if (component instanceof JLabel && ((JLabel) component).getIcon() != null) {
					icons.add(((JLabel) component).getIcon());
				}
			}
			assertEquals("SERVER_NO_PORT_DATA", tests.getList().get(1).getResponse());
			assertEquals("SERVER_PORT_RX", tests.getList().get(2).getResponse());
			assertEquals(List.of(tests.getList().get(0).getIcon(), tests.getList().get(1).getIcon(), tests.getList().get(2).getIcon()), icons);
			assertNotEquals(icons.get(1), icons.get(2));
			assertEquals(List.of("", "Troubleshoot", ""), links);
		}
	}
}
