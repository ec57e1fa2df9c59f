/*
 * Checks the address book dialog against a private copy of the shipped user settings. Before each
 * test, the program context is loaded and XMLConfiguration is pointed at a copy in a temporary
 * folder, so settings written during a test stay in that copy. openedList builds the dialog's
 * content pane without a window and returns its first JList. Because each call builds a new
 * dialog, calling it again after a change shows whatever the settings hold at that moment.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.ProgramContext;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** File > Open WelvoTor Unit... > Address book, on the user settings that the program ships. */
class AddressBookTest {

	/**
	 * A new folder for each test, so each test's settings copy starts out equal to the shipped
	 * file.
	 */
	@TempDir
	Path dir;

	private ClassPathXmlApplicationContext context;

	@BeforeEach
	void loadTheProgramOnTheShippedSettings() throws Exception {
		context = ProgramContext.load();
		Path settings = dir.resolve("userSettings.xml");
		// Files.copy refuses to overwrite an existing target, and the folder is new for each test,
		// so the copy always succeeds on a fresh file.
		Files.copy(Paths.get("ApplicationFiles/Settings/userSettings.xml"), settings);
		// From here on, XMLConfiguration.getUserSettings(), called statically below, reads and
		// writes this copy.
		new XMLConfiguration().setUserSettingsFile(settings.toString());
	}

	@AfterEach
	void close() {
		// Each test loads its own context in the BeforeEach method, so each one is closed here.
		context.close();
	}

	@Test
	void theAddressBookOpensOnTheShippedSettingsAndListsWhatTheyHold() throws Exception {
		// The shipped settings give an address book with no entries.
		assertEquals(0, openedList().getModel().getSize());

		// Writes one entry as comma-separated fields closed by ~; the second field is read back
		// below as the entry's IP.
		XMLConfiguration.getUserSettings().set("userSettings/addressBook", "Office,127.0.0.1,9393,addressBook/blank.png~");
		JList<?> list = openedList();
		assertEquals(1, list.getModel().getSize());
		assertEquals("127.0.0.1", ((AddressBookDialog.AddressBookEntry) list.getModel().getElementAt(0)).getIp());
	}

	@Test
	void aNameWithACommaComesBackUnchangedWhenTheAddressBookIsOpenedAgain() throws Exception {
		XMLConfiguration.getUserSettings().set("userSettings/addressBook", "Office,127.0.0.1,9393,addressBook/blank.png~Old,127.0.0.2,9393,addressBook/blank.png~");
		JList<?> list = openedList();
		// Climbs to the topmost container, because the dialog's buttons sit outside the list and
		// must be searched from there.
		Container pane = list;
		while (pane.getParent() != null) {
			pane = pane.getParent();
		}
		// Edit renames the entry in place; Remove of the other entry then saves the list.
		((AddressBookDialog.AddressBookEntry) list.getModel().getElementAt(0)).setName("Smith, Jones");
		// Selecting index 1 makes Remove delete the entry named Old, which leaves the renamed
		// entry alone at index 0.
		list.setSelectedIndex(1);
		// Clicks the first button labelled Remove among the components found under the pane; get()
		// fails the test if there is none.
		ProgramContext.components(pane, new ArrayList<Component>()).stream().filter(c -> c instanceof JButton && "Remove".equals(((JButton) c).getText())).map(JButton.class::cast).findFirst().get().doClick();

		// A new dialog reads the settings again, so this entry is the one that the Remove click
		// saved.
		AddressBookDialog.AddressBookEntry entry = (AddressBookDialog.AddressBookEntry) openedList().getModel().getElementAt(0);
		assertEquals("Smith, Jones", entry.getName());
		assertEquals("127.0.0.1", entry.getIp());
	}

	/** The list of the address book as it opens (its content pane, no window). */
	private static JList<?> openedList() {
		// onFinish gets a plain true result, and only createDialogContentPane is called, so no
		// window is shown.
		return (JList<?>) ProgramContext.components(new AddressBookDialog() {
			@Override
			protected boolean onFinish() {
				return true;
			}
		}.createDialogContentPane(), new ArrayList<Component>()).stream().filter(JList.class::isInstance).findFirst().get();
	}
}
