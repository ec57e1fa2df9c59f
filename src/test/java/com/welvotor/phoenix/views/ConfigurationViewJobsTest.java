/*
 * Drives the configuration views the way the program does, on a file made from the default
 * template in a temporary folder. The Spring context and CommunicationManager are loaded once and
 * shared by the whole class. Most tests connect to the file and load a view's model with show,
 * then edit the model. They save it with save or with the loader, commit and disconnect. Calling
 * show again then reads the values back from the file. setOnFile writes single values into the
 * file beforehand, and shownEntry builds a view's master-detail form to reach its validation
 * messages; the rest work on forms, filters, holidays or user settings without any file.
 */
package com.welvotor.phoenix.views;

import com.welvotor.phoenix.ProgramContext;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.phoenix.administration.Administration;
import com.welvotor.phoenix.autoattendants.AutoAttendant;
import com.welvotor.phoenix.autorouteselection.AutoRouteSelection;
import com.welvotor.phoenix.autocallback.AutoCallBack;
import com.welvotor.phoenix.callbridge.CallBridge;
import com.welvotor.phoenix.calleridrouting.CallerId;
import com.welvotor.phoenix.calleridrouting.Entry;
import com.welvotor.phoenix.calleridrouting.MatchType;
import com.welvotor.phoenix.calleridrouting.RoutingSchemaOption;
import com.welvotor.phoenix.common.callcascade.CallCascadeManager;
import com.welvotor.phoenix.common.model.Email;
import com.welvotor.phoenix.common.model.Welvotor;
import com.welvotor.phoenix.common.ui.binding.JSpinnerTimeBinding;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.NewTemplateCommand;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.emailservice.EmailService;
import com.welvotor.phoenix.lext.Extension;
import com.welvotor.phoenix.lext.PhoneModelEnum;
import com.welvotor.phoenix.lext.rtx.HandsetSequencingDialog;
import com.welvotor.phoenix.forms.AbstractHorizontalMasterDetailForm;
import com.welvotor.phoenix.loaders.AbstractDelayedModelLoader;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ChangeDetails;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.onhold.OnHoldRingBack;
import com.welvotor.phoenix.permissions.AccessCode;
import com.welvotor.phoenix.permissions.Permissions;
import com.welvotor.phoenix.phonelines.TelephoneLine;
import com.welvotor.phoenix.scheduling.ModeSettings;
import com.welvotor.phoenix.scheduling.ScheduleDayOfWeek;
import com.welvotor.phoenix.speeddials.SpeedDial;
import com.welvotor.phoenix.speeddials.SpeedDialSettings;
import com.welvotor.phoenix.util.CountryHolidayHelper;
import com.welvotor.phoenix.util.XMLConfiguration;
import com.welvotor.phoenix.voicemail.distribution.VoicemailBroadcast;
import com.welvotor.phoenix.voicemailboxes.Voicemail;
import com.welvotor.phoenix.voicemailpreferences.VoiceMailPlayOrder;
import com.welvotor.phoenix.voicemailpreferences.VoiceMailPreferences;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.validation.ValidationMessage;
import org.springframework.binding.validation.support.RulesValidator;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.support.DefaultApplicationWindow;
import org.springframework.richclient.application.support.DefaultViewDescriptor;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.form.FormModelHelper;

/**
 * Jobs of the configuration views on a file made by File > New Template...: an edit saved as File > Save does it
 * (the view's loader, then a commit) is read back after the file is opened again. Runs in the folder that holds
 * ApplicationFiles/ (the build's output folder), as the program does.
 */
class ConfigurationViewJobsTest {

	/**
	 * Loaded once in loadContext and shared by every test of the class.
	 */
	private static ClassPathXmlApplicationContext context;
	/**
	 * Every test connects through this one manager, so each save and the AfterEach method
	 * disconnect it before the next connect.
	 */
	private static CommunicationManager communicationManager;

	/**
	 * A new folder for each test, so one test's template file and edits never reach another test.
	 */
	@TempDir
	Path dir;

	/** The view last shown. */
	private AbstractLoadableView<?> shown;

	@BeforeAll
	static void loadContext() {
		context = ProgramContext.load();
		// Looked up by bean name and type; getBean fails at once if the context defines no such
		// bean.
		communicationManager = context.getBean("communicationManager", CommunicationManager.class);
	}

	@AfterEach
	void close() {
		// Runs even when a test fails midway, so the manager is always disconnected for the next
		// test.
		communicationManager.disconnect();
	}

	/** NewTemplateCommand's finish: copy the default template and write the chosen unit into the copy. */
	private File newTemplate() throws Exception {
		// A one-unit HW_244vs template written into this test's own folder.
		return ProgramContext.newTemplate(context, dir.resolve("new.tsd").toFile(), UnitType.HW_244vs);
	}

	/** Opens the file and loads the view's model as the view does when it is shown. */
	@SuppressWarnings("unchecked")
	private <T> T show(File file, String viewId, AbstractModelLoader<T>[] loaderOut) throws Exception {
		// assertTrue fails the test right here if connect reports that the file could not be
		// opened.
		assertTrue(communicationManager.connect(file));
		// The session is opened before any read, and the commits made later in the test write
		// through it.
		communicationManager.getDataManager().openSession();
		// the unit's properties are those of the file now open
		TSPropertiesLoader.clearCachedSystemProperties();
		// The view comes from its descriptor bean; the unchecked cast takes its model type T on
		// trust.
		AbstractLoadableView<T> view = (AbstractLoadableView<T>) context.getBean(viewId, DefaultViewDescriptor.class).createPageComponent();
		// Kept so that later steps can build the view's form or reach its change set provider.
		shown = view;
		// preLoad comes first; the loader from createLoader then fills the object from
		// getModelObject in place.
		view.preLoad();
		AbstractModelLoader<T> loader = view.createLoader();
		T model = view.getModelObject();
		loader.load(model);
		// The loader goes out through a one-element array because the method already returns the
		// model, and callers need this same loader to save later.
		loaderOut[0] = loader;
		return model;
	}

	/** File > Save: the view's changes of the one model, then a commit to the file. */
	private static <T> void save(AbstractModelLoader<T> loader, Object model, int index, String... fields) throws Exception {
		// The index names which entry of the model changed; callers pass the entry's id, index or
		// change-set index, matching what the view uses for that entry.
		ChangeModel change = new ChangeModel(index);
		change.setModel(model);
		for (String field : fields) {
			// Each name is recorded as a changed property of the model; a name may index into an
			// array, as in switchTimes[0].time.
			change.addField(field);
		}
		ChangeDetails changes = new ChangeDetails();
		changes.add(change);
		// The lambda plays the view's change set provider and hands back the ChangeDetails built
		// above, the same role shown.getChangeSetProvider() plays later.
		loader.save(() -> changes);
		// The commit writes to the file; the disconnect lets the next show connect again and read
		// what was committed.
		communicationManager.getDataManager().commit();
		communicationManager.disconnect();
	}

	@Test
	@SuppressWarnings("unchecked")
	void anAutoAttendantActivatedAndNamedIsReadBack() throws Exception {
		File file = newTemplate();
		AbstractModelLoader<ObjectListHolder<AutoAttendant>>[] loader = new AbstractModelLoader[1];
		AutoAttendant attendant = show(file, "autoAttendantView", loader).getList().get(0);
		// as the master form does when the row is selected
		((AbstractDelayedModelLoader<ObjectListHolder<AutoAttendant>>) loader[0]).fetchDetail(attendant);
		attendant.setFullyLoaded(true);
		attendant.setActive(true);
		attendant.setName("Reception");
		// Only active and name are listed as changed.
		save(loader[0], attendant, attendant.getIndex(), "active", "name");

		// A second show connects again and loads from the committed file, so the edited object
		// above plays no part in the read back.
		attendant = show(file, "autoAttendantView", loader).getList().get(0);
		assertTrue(attendant.isActive());
		assertEquals("Reception", attendant.getName());
	}

	@Test
	@SuppressWarnings("unchecked")
	void aSwitchTimeSetForADayIsReadBack() throws Exception {
		File file = newTemplate();
		AbstractModelLoader<ModeSettings>[] loader = new AbstractModelLoader[1];
		// Index 1 is the second day of the list; at save, the day's id, not its list position, is
		// the change index.
		ScheduleDayOfWeek tuesday = show(file, "modeSettingsView", loader).getDaysOfWeek().get(1);
		// With no date in the pattern, 7:30 AM parses to the first day of the epoch at 07:30 in
		// the default time zone, and the value read back must equal that Date exactly.
		Date halfPastSeven = new SimpleDateFormat("h:mm a").parse("7:30 AM");
		tuesday.getSwitchTimes()[0].setActive(true);
		tuesday.getSwitchTimes()[0].setTime(halfPastSeven);
		// Two array-indexed paths name the active flag and the time of the first switch time.
		save(loader[0], tuesday, tuesday.getId(), "switchTimes[0].active", "switchTimes[0].time");

		tuesday = show(file, "modeSettingsView", loader).getDaysOfWeek().get(1);
		assertTrue(tuesday.getSwitchTimes()[0].isActive());
		assertEquals(halfPastSeven, tuesday.getSwitchTimes()[0].getTime());
	}

	@Test
	void theDayFormsTimeSpinnerIsMadeBeforeADayIsSelectedAndThenShowsTheDaysTime() throws Exception {
		// the detail form starts on a fresh day, whose switch times have no time yet
		ValidatingFormModel dayForm = FormModelHelper.createFormModel(new ScheduleDayOfWeek(), "ModeSettings");
		// The binding is made while the form still holds the empty day, so the assertion below
		// proves the spinner follows a later form object instead of keeping its first value.
		JSpinner spinner = (JSpinner) new JSpinnerTimeBinding(dayForm, "switchTimes[0].time").getControl();

		ScheduleDayOfWeek monday = new ScheduleDayOfWeek(1, new ModeSettings());
		Date eight = new SimpleDateFormat("h:mm a").parse("8:00 AM");
		monday.getSwitchTimes()[0].setTime(eight);
		// Replacing the form object must push Monday's 8:00 AM into the spinner that was built
		// earlier.
		dayForm.setFormObject(monday);
		assertEquals(eight, spinner.getValue());
	}

	@Test
	@SuppressWarnings("unchecked")
	void aVoicemailBroadcastAddedAndLaterRemovedIsReadBackEachTime() throws Exception {
		File file = newTemplate();
		// a unit that offers voicemail distributions (the view is shown only then)
		setOnFile(file, "/db/platform/box[1]/availableVoiceMailDistributions", "10");
		AbstractModelLoader<ObjectListHolder<VoicemailBroadcast>>[] loader = new AbstractModelLoader[1];
		ObjectListHolder<VoicemailBroadcast> broadcasts = show(file, "voicemailBroadcastView", loader);
		VoicemailBroadcast broadcast = broadcasts.getList().get(0);
		broadcast.setActive(true);
		broadcast.setLabel("All staff");
		broadcast.setDisplayName("402");
		// the view saves its whole list
		loader[0].save(broadcasts);
		communicationManager.getDataManager().commit();
		communicationManager.disconnect();

		// The saved broadcast is read back, then switched off and saved again, so that the later
		// change is checked as well.
		broadcasts = show(file, "voicemailBroadcastView", loader);
		broadcast = broadcasts.getList().get(0);
		assertTrue(broadcast.isActive());
		assertEquals("All staff", broadcast.getLabel());
		assertEquals("402", broadcast.getDisplayName());
		broadcast.setActive(false);
		loader[0].save(broadcasts);
		communicationManager.getDataManager().commit();
		communicationManager.disconnect();

		// This third show reads the second save.
		assertFalse(show(file, "voicemailBroadcastView", loader).getList().get(0).isActive());
	}

	@Test
	@SuppressWarnings("unchecked")
	void aBroadcastBeyondTheUnitsAllowanceIsNotActivated() throws Exception {
		File file = newTemplate();
		// a unit that offers one voicemail distribution
		setOnFile(file, "/db/platform/box[1]/availableVoiceMailDistributions", "1");
		AbstractModelLoader<ObjectListHolder<VoicemailBroadcast>>[] loader = new AbstractModelLoader[1];
		ObjectListHolder<VoicemailBroadcast> broadcasts = show(file, "voicemailBroadcastView", loader);
		// Activates entries 0 and 1; with an allowance of one, only entry 0 may come back active.
		for (int i = 0; i < 2; i++) {
			broadcasts.getList().get(i).setActive(true);
			// Display names are 402 for i = 0 and 403 for i = 1.
			broadcasts.getList().get(i).setDisplayName("40" + (i + 2));
		}
		loader[0].save(broadcasts);
		communicationManager.getDataManager().commit();
		communicationManager.disconnect();

		broadcasts = show(file, "voicemailBroadcastView", loader);
		assertTrue(broadcasts.getList().get(0).isActive());
		assertFalse(broadcasts.getList().get(1).isActive());
	}

	@Test
	@SuppressWarnings("unchecked")
	void theSystemsNameAndDialZeroRoutingAreReadBack() throws Exception {
		File file = newTemplate();
		AbstractModelLoader<Administration>[] loader = new AbstractModelLoader[1];
		Administration administration = show(file, "administrationView", loader);
		administration.setName("Main Office");
		// The dial-zero target is looked up by key; the read back compares the toString of the
		// loaded item with the same key.
		administration.setDialZeroAction(CallCascadeManager.getInstance().findItemForKey("AA_POS1"));
		// The administration model is saved whole, with no ChangeModel list.
		loader[0].save(administration);
		communicationManager.getDataManager().commit();
		communicationManager.disconnect();

		administration = show(file, "administrationView", loader);
		assertEquals("Main Office", administration.getName());
		assertEquals("AA_POS1", administration.getDialZeroAction().toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	void anAccessCodeIsReadBack() throws Exception {
		File file = newTemplate();
		AbstractModelLoader<Permissions>[] loader = new AbstractModelLoader[1];
		AccessCode code = show(file, "permissionsView", loader).getAccessCodes().get(0);
		code.setName("Long distance");
		code.setCode("1234");
		// The access code's id is its change index; only name and code are listed.
		save(loader[0], code, code.getId(), "name", "code");

		code = show(file, "permissionsView", loader).getAccessCodes().get(0);
		assertEquals("Long distance", code.getName());
		assertEquals("1234", code.getCode());
	}

	@Test
	@SuppressWarnings("unchecked")
	void onHoldShowsNoFileDateOnceTheMusicFileIsGone() throws Exception {
		File file = newTemplate();
		AbstractModelLoader<OnHoldRingBack>[] loader = new AbstractModelLoader[1];
		OnHoldRingBack onHold = show(file, "onHoldView", loader);
		// as after a load: the view shows the file's date
		onHold.setMusicFileDate(new Date());
		// A one-slot array lets the listener lambda record the last value it was told about; it
		// starts out holding the date set just above.
		Date[] shown = { onHold.getMusicFileDate() };
		onHold.addPropertyChangeListener("musicFileDate", event -> shown[0] = (Date) event.getNewValue());

		// the file is deleted: the unit reports none (the new template's FILE_NOT_FOUND) and the view reads it again
		loader[0].load(onHold);
		// The reload must fire musicFileDate with null; if no event fired, the slot would still
		// hold the date and this assertion would fail.
		assertNull(shown[0]);
	}

	@Test
	@SuppressWarnings("unchecked")
	void aLinesConnectionChangeReachesThatLine() throws Exception {
		AbstractModelLoader<List<TelephoneLine>>[] loader = new AbstractModelLoader[1];
		TelephoneLine line = show(newTemplate(), "telephoneLinesView", loader).get(0);
		// the unit reports that line 1 of unit 1 is now connected
		line.propertyChange(new PropertyChangeEvent(communicationManager, "/db/PSTN[1]/box[1]/isConnected", "0", "1"));
		// propertyChange sets the flag directly from the event; there is no save or reload in
		// between.
		assertTrue(line.isConnectedFlag());
	}

	@Test
	@SuppressWarnings("unchecked")
	void aSpeedDialEditedAndThenRemovedIsReadBackEachTime() throws Exception {
		File file = newTemplate();
		AbstractModelLoader<SpeedDialSettings>[] loader = new AbstractModelLoader[1];
		SpeedDial speedDial = show(file, "speedDialView", loader).getSpeedDials().get(0);
		speedDial.setActive(true);
		speedDial.setDisplayName("300");
		speedDial.setFirstName("Ann");
		speedDial.setNumber("5559876");
		// All four edited properties are listed, so all four are part of this save.
		save(loader[0], speedDial, speedDial.getId(), "active", "displayName", "firstName", "number");

		speedDial = show(file, "speedDialView", loader).getSpeedDials().get(0);
		assertTrue(speedDial.isActive());
		assertEquals("Ann", speedDial.getFirstName());
		assertEquals("5559876", speedDial.getNumber());
		speedDial.setActive(false);
		save(loader[0], speedDial, speedDial.getId(), "active");

		assertFalse(show(file, "speedDialView", loader).getSpeedDials().get(0).isActive());
	}

	@Test
	@SuppressWarnings("unchecked")
	void aCallBridgeIsReadBack() throws Exception {
		File file = newTemplate();
		AbstractModelLoader<Welvotor>[] loader = new AbstractModelLoader[1];
		// Call bridges are read from the Welvotor model's bridge list; the first bridge's id is
		// its change index.
		CallBridge bridge = show(file, "callBridgeView", loader).getCallBridgeList().get(0);
		bridge.setEnabled(true);
		bridge.setName("Road");
		bridge.setPassword("9876");
		save(loader[0], bridge, bridge.getId(), "enabled", "name", "password");

		bridge = show(file, "callBridgeView", loader).getCallBridgeList().get(0);
		assertTrue(bridge.isEnabled());
		assertEquals("Road", bridge.getName());
		assertEquals("9876", bridge.getPassword());
	}

	@Test
	@SuppressWarnings("unchecked")
	void aGeneralVoicemailBoxAddedIsReadBack() throws Exception {
		File file = newTemplate();
		AbstractModelLoader<ObjectListHolder<Voicemail>>[] loader = new AbstractModelLoader[1];
		Voicemail box = show(file, "generalVoicemailView", loader).getList().get(0);
		// what Add Voicemail Box sets
		box.setEnabled(true);
		box.setMailboxName("Sales");
		box.setDisplayName("401");
		// Only enabled is listed as changed, yet the read back expects the mailbox name and
		// display name as well.
		save(loader[0], box, box.getChangeSetProviderIndex(), "enabled");

		box = show(file, "generalVoicemailView", loader).getList().get(0);
		assertTrue(box.isEnabled());
		assertEquals("Sales", box.getMailboxName());
		assertEquals("401", box.getDisplayName());
	}

	@Test
	@SuppressWarnings("unchecked")
	void aVoicemailPreferenceIsReadBack() throws Exception {
		File file = newTemplate();
		AbstractModelLoader<VoiceMailPreferences>[] loader = new AbstractModelLoader[1];
		VoiceMailPreferences preferences = show(file, "voiceMailPreferencesView", loader);
		preferences.setVmPlayOrder(VoiceMailPlayOrder.NEWEST_MSG);
		// The change index is 0 because the preferences are one model, not an entry of a list.
		save(loader[0], preferences, 0, "vmPlayOrder");

		assertEquals(VoiceMailPlayOrder.NEWEST_MSG, show(file, "voiceMailPreferencesView", loader).getVmPlayOrder());
	}

	@Test
	@SuppressWarnings("unchecked")
	void aCallerIdEntryIsReadBack() throws Exception {
		File file = newTemplate();
		AbstractModelLoader<CallerId>[] loader = new AbstractModelLoader[1];
		CallerId callerId = show(file, "callerIdView", loader);
		Entry entry = callerId.getEntries().get(0);
		entry.setTag("Boss");
		entry.setMatchType(MatchType.CALLERID_NUMBER_BEGINS_WITH);
		entry.setNumber("555");
		entry.setRoutingSchemaOption(RoutingSchemaOption.ALPHA_TAG_ONLY);
		// the view saves the whole model
		loader[0].save(callerId);
		communicationManager.getDataManager().commit();
		communicationManager.disconnect();

		entry = show(file, "callerIdView", loader).getEntries().get(0);
		assertEquals("Boss", entry.getTag());
		assertEquals(MatchType.CALLERID_NUMBER_BEGINS_WITH, entry.getMatchType());
		assertEquals("555", entry.getNumber());
		assertEquals(RoutingSchemaOption.ALPHA_TAG_ONLY, entry.getRoutingSchemaOption());
		// the view's form, made once the file is read, selects the first entry and shows it
		List<String> fields = new ArrayList<String>();
		// Gathers the text of every JTextField under the form; containsAll still passes whatever
		// the other fields hold.
		for (Component component : ProgramContext.components(shown.createForm(), new ArrayList<Component>())) {
			if (component instanceof JTextField) {
				fields.add(((JTextField) component).getText());
			}
		}
		// The collected texts serve as the failure message, to show what the form held instead.
		assertTrue(fields.containsAll(List.of("Boss", "555")), fields.toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	void aSecondCallerIdEntryWithTheSameNumberAndMatchIsRefusedLaterToo() throws Exception {
		File file = newTemplate();
		AbstractModelLoader<CallerId>[] loader = new AbstractModelLoader[1];
		CallerId callerId = show(file, "callerIdView", loader);
		Entry first = callerId.getEntries().get(0);
		first.setMatchType(MatchType.CALLERID_NUMBER_BEGINS_WITH);
		first.setNumber("555");
		// the user edits the next entry a while after the view was read
		System.gc();
		// System.gc() is only a request; the duplicate check below must hold whether or not a
		// collection ran.
		Entry next = callerId.getEntries().get(1);
		// A bare form over the second entry, checked by that entry's own validation rules.
		ValidatingFormModel form = FormModelHelper.createFormModel(next, "callerIdEntry");
		form.setValidator(new RulesValidator(form, next.getValidationRules()));
		form.getValueModel("matchType").setValue(MatchType.CALLERID_NUMBER_BEGINS_WITH);
		// Each value set goes through the form's value models, so validation sees the same match
		// type and number, BEGINS_WITH and 555, as the first entry.
		form.getValueModel("number").setValue("555");
		// messages ends each message with a newline, so this expects exactly one message.
		assertEquals("Number is already used\n", messages(form));
	}

	@Test
	@SuppressWarnings("unchecked")
	void anAutoCallBackIsReadBack() throws Exception {
		File file = newTemplate();
		AbstractModelLoader<ObjectListHolder<AutoCallBack>>[] loader = new AbstractModelLoader[1];
		AutoCallBack callBack = show(file, "autoCallBackView", loader).getList().get(0);
		callBack.setActive(true);
		callBack.setLabel("Home");
		callBack.setNumber("5551000");
		save(loader[0], callBack, callBack.getId(), "active", "label", "number");

		callBack = show(file, "autoCallBackView", loader).getList().get(0);
		assertTrue(callBack.isActive());
		assertEquals("Home", callBack.getLabel());
		assertEquals("5551000", callBack.getNumber());
	}

	@Test
	@SuppressWarnings("unchecked")
	void anEmailAddressAndTheMailServerAreReadBack() throws Exception {
		File file = newTemplate();
		AbstractModelLoader<EmailService>[] loader = new AbstractModelLoader[1];
		EmailService email = show(file, "emailServiceView", loader);
		email.getEmailAddresses().get(0).setLabel("Ann Lee");
		email.getEmailAddresses().get(0).setEmailAddress("ann@example.com");
		email.setOutSMTP("mail.example.com");
		// the view saves the whole model
		loader[0].save(email);
		communicationManager.getDataManager().commit();
		communicationManager.disconnect();

		email = show(file, "emailServiceView", loader);
		assertEquals("Ann Lee", email.getEmailAddresses().get(0).getLabel());
		assertEquals("ann@example.com", email.getEmailAddresses().get(0).getEmailAddress());
		assertEquals("mail.example.com", email.getOutSMTP());
	}

	@Test
	void aSpaceTypedIntoAnEmailAddressIsRefused() {
		JTextField address = new JTextField();
		// Installs on the field the filter registered under dedicatedEmailAddress; later edits of
		// the field's text go through it.
		new EmailService().getComponentFilters().get("dedicatedEmailAddress").applyFilter(address);
		address.setText("ann@example.com");
		// The caret at 3 places the space right after "ann", and the filter must refuse it,
		// leaving the text as it was set.
		address.setCaretPosition(3);
		address.replaceSelection(" ");
		assertEquals("ann@example.com", address.getText());
	}

	@Test
	void aLetterTypedIntoTheMiddleOfAFullEmailLabelIsRefused() {
		JTextField label = new JTextField();
		new Email().getComponentFilters().get("label").applyFilter(label);
		label.setText("Reception and front desk");
		// The 24-character text is treated as full; inserting x at position 9, just after
		// "Reception", must be refused.
		label.setCaretPosition(9);
		label.replaceSelection("x");
		assertEquals("Reception and front desk", label.getText());
	}

	/** One value set in the file, as a unit that holds it would serve it. */
	private void setOnFile(File file, String path, String value) throws Exception {
		// Each call makes its own connect, session, set, commit and disconnect, so the value is on
		// disk before any view opens the file.
		assertTrue(communicationManager.connect(file));
		communicationManager.getDataManager().openSession();
		communicationManager.getDataManager().set(path, value);
		communicationManager.getDataManager().commit();
		communicationManager.disconnect();
	}

	/** The view shown on the file and switched on with its check box, as the user does; the form of its selected entry. */
	@SuppressWarnings("unchecked")
	private <T> ValidatingFormModel shownEntry(File file, String viewId, String switchOn) throws Exception {
		assertTrue(communicationManager.connect(file));
		communicationManager.getDataManager().openSession();
		// Cleared after each connect, as in show, so unit properties cached from an earlier file
		// are dropped.
		TSPropertiesLoader.clearCachedSystemProperties();
		AbstractLoadableView<T> view = (AbstractLoadableView<T>) context.getBean(viewId, DefaultViewDescriptor.class).createPageComponent();
		view.preLoad();
		view.createLoader().load(view.getModelObject());
		// The form is built after the load, so its detail form, reached below, starts on the
		// loaded entries.
		view.createForm();
		// Only views whose change set provider is a master-detail form can pass this cast.
		ValidatingFormModel entry = (ValidatingFormModel) ((AbstractHorizontalMasterDetailForm) view.getChangeSetProvider()).getDetailForm().getFormModel();
		// the entry's form, then the list's, then the view's
		entry.getParent().getParent().getValueModel(switchOn).setValue(true);
		return entry;
	}

	private static String messages(ValidatingFormModel form) {
		StringBuilder text = new StringBuilder();
		// Each current validation message is added with a newline; when there are no messages the
		// result is "", which means a valid entry.
		for (ValidationMessage message : form.getValidationResults().getMessages()) {
			text.append(message.getMessage()).append('\n');
		}
		return text.toString();
	}

	@Test
	void harmlessMistakesOfANewTemplateAreAnsweredByTheirChecksInWords() throws Exception {
		File file = newTemplate();
		// Auto Route Selection, switched on in the file: the first entry is shown; it uses one carrier code until the
		// second is ticked, and then asks for it
		setOnFile(file, "/db/ars/system/enabled", "1");
		ValidatingFormModel route = shownEntry(file, "autoRouteSelectionView", "enabled");
		// The entry shown first is the one with id 1.
		assertEquals(1, ((AutoRouteSelection) route.getFormObject()).getId());
		route.getValueModel("leadingDigits").setValue("91");
		route.getValueModel("carrierCode[0]").setValue("1010");
		// With leading digits and the first carrier code filled in, there is no message yet.
		assertEquals("", messages(route));
		route.getValueModel("runAlways").setValue(true);
		// Ticking runAlways alone brings out the second-carrier-code message.
		assertEquals("Second carrier code is required\n", messages(route));
		// Disconnected here because shownEntry connects again for the permissions view.
		communicationManager.disconnect();

		// Permissions: an access code too short
		ValidatingFormModel code = shownEntry(file, "permissionsView", "activate");
		code.getValueModel("name").setValue("Long distance");
		code.getValueModel("code").setValue("12");
		// A two-digit code falls short of the four-digit minimum that the message states.
		assertEquals("Access code must be at least 4 digits long\n", messages(code));
	}

	@Test
	void holidayModePopulatesTheShippedCountrysHolidays() throws Exception {
		// The shipped country keys must include the one read next.
		assertTrue(Arrays.asList(CountryHolidayHelper.getCountryHolidayKeys()).contains("COUNTRY_USA"));
		Map<Date, String> holidays = CountryHolidayHelper.getHolidays("COUNTRY_USA");
		// The key is parsed at midnight in the default time zone and must equal the helper's map
		// key exactly.
		assertEquals("Christmas Day", holidays.get(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-25")));
	}

	@Test
	@SuppressWarnings("unchecked")
	void anAnalogExtensionRenamedKeepsItsStoredSipUserName() throws Exception {
		File file = newTemplate();
		// A SIP user name is stored for the first extension before the view loads it.
		setOnFile(file, "/db/localExt[1]/box[1]/sipUsername", "user101");
		AbstractModelLoader<ObjectListHolder<Extension>>[] loader = new AbstractModelLoader[1];
		Extension extension = show(file, "extensionView", loader).getList().get(0);
		((AbstractDelayedModelLoader<ObjectListHolder<Extension>>) loader[0]).fetchDetail(extension);
		extension.setFirstName("Ann");
		// Only firstName is listed as changed.
		save(loader[0], extension, extension.getChangeSetProviderIndex(), "firstName");

		assertTrue(communicationManager.connect(file));
		communicationManager.getDataManager().openSession();
		// Read straight from the file, not through the view, to see what the save actually wrote.
		assertEquals("Ann", communicationManager.getDataManager().get("/db/localExt[1]/box[1]/firstName"));
		// The stored SIP user name must survive a save that changed only the first name.
		assertEquals("user101", communicationManager.getDataManager().get("/db/localExt[1]/box[1]/sipUsername"));
	}

	/** Closing the Extensions view with handsets out of order: the warning shows until its box was ticked once. */
	@Test
	void theHandsetOrderWarningShowsUntilItsBoxIsTicked() throws Exception {
		Path settings = dir.resolve("userSettings.xml");
		Files.copy(Paths.get("ApplicationFiles/Settings/userSettings.xml"), settings);
		// User settings now point at the copy, so the write below stays in the temporary folder.
		new XMLConfiguration().setUserSettingsFile(settings.toString());
		try {
			// A fresh copy of the shipped settings has the warning switched on.
			assertTrue(new HandsetSequencingDialog().isShowDialog());
			// what the dialog stores once its box is ticked
			XMLConfiguration.getUserSettings().set("userSettings/noHandSetOrderWarning", "true");
			// A new dialog reads the stored flag, so the warning is now off.
			assertFalse(new HandsetSequencingDialog().isShowDialog());
		} finally {
			// Restored in finally, so tests that run later read the shipped path again even when
			// an assertion failed.
			new XMLConfiguration().setUserSettingsFile("ApplicationFiles/Settings/userSettings.xml");
		}
	}

	/** Add Extension's finish on an Other IP phone: its default password is not the word "pass" and its number. */
	@Test
	@SuppressWarnings("unchecked")
	void anOtherIpPhonesDefaultPasswordIsNotPassAndItsNumber() throws Exception {
		AbstractModelLoader<ObjectListHolder<Extension>>[] loader = new AbstractModelLoader[1];
		Extension extension = show(newTemplate(), "extensionView", loader).getList().get(0);
		((AbstractDelayedModelLoader<ObjectListHolder<Extension>>) loader[0]).fetchDetail(extension);
		extension.setDisplayName("201");
		// The phone model is set before setDefaultPassword, which fills in the password of the IP
		// extension details.
		extension.setPhoneModel(PhoneModelEnum.IPOTHER);
		extension.setDefaultPassword();
		String password = extension.getIpExtensionDetails().getPassword();
		assertFalse(password.isEmpty());
		// The word pass followed by the display name 201 is the one value the password must not
		// take.
		assertNotEquals("pass201", password);
	}

	/** Leaving the Auto Attendants view with the first attendant shown but not edited: nothing of it is written. */
	@Test
	@SuppressWarnings("unchecked")
	void anAutoAttendantOnlyLookedAtKeepsWhatTheUnitHolds() throws Exception {
		File file = newTemplate();
		// a timeout that the unit holds and the view's list lacks
		setOnFile(file, "/db/autoAttendant[1]/timeout/time", "SEC_12");
		AbstractModelLoader<Object>[] loader = new AbstractModelLoader[1];
		// Only the loader and the view kept in shown are used afterwards; the returned model is
		// not needed.
		show(file, "autoAttendantView", loader);
		// the window's commands, without its frame (the form takes its audio commands from them)
		Application.instance().getWindowManager().setActiveWindow(new DefaultApplicationWindow() {
			// Built once, when this window object is made, from the application's advisor;
			// getCommandManager then returns it every time.
			final CommandManager commands = getAdvisor().createWindowCommandManager(this);
			public CommandManager getCommandManager() {
				return commands;
			}
		});
		try {
			// createForm is the step that needs the active window's commands.
			shown.createForm();
		} finally {
			// The active window is cleared in finally, so later code does not find this frameless
			// window.
			Application.instance().getWindowManager().setActiveWindow(null);
		}
		// what closing the view does: commit its form, then save its changes
		((AbstractHorizontalMasterDetailForm) shown.getChangeSetProvider()).commit();
		// The view's own change set provider is passed to save, as closing the view does.
		loader[0].save(shown.getChangeSetProvider());
		// No dirty data means the save wrote nothing, so the check below needs no commit.
		assertFalse(communicationManager.getDataManager().isDirty());
		// The timeout set before the view opened is still in the file.
		assertEquals("SEC_12", communicationManager.getDataManager().get("/db/autoAttendant[1]/timeout/time"));
	}
}
