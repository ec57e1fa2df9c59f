/*
 * Builds the editor for one voicemail box whose form object is exactly a LocalVM, RemoteVM or
 * GeneralVM. The constructor chooses the type-specific help keys and greeting file path, and
 * decides whether the active checkbox or the display-name field is editable. It then registers
 * disable rules, input filters and validations. createFormControl later reads those fields to lay
 * out the greeting, caller-options and three notification tabs. A DIAL_ZERO_VM value model is
 * added to the form model during construction so that the caller-options label can bind to it.
 */
package com.welvotor.ui.form.voicemail;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.GeneralVM;
import com.welvotor.model.LocalVM;
import com.welvotor.model.RemoteVM;
import com.welvotor.ui.commands.EditTargetableListCommand;
import com.welvotor.ui.commands.LoadAudioFileCommand;
import com.welvotor.ui.component.CallCascadeFilterProvider;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.PhoneNumberTextComponentFilter;
import com.welvotor.phoenix.common.ui.NoListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.DialPlanNumberConstraint;
import com.welvotor.ui.constraints.ListSizeRangeConstraint;
import com.welvotor.ui.constraints.UniqueDialPlanNumberConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.form.callCascade.CallCascadeViewOptions;
import com.welvotor.ui.listener.DisableWarningListener;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.localExts.command.EditNotificationOptionsCommand;
import com.welvotor.ui.view.localExts.command.EditNotificationSettingsCommand;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.list.DynamicListModel;

/**
 * Form for editing a local, remote or general voicemail box.
 */
public class VoicemailForm extends PhoenixForm {
	/**
	 * Name of the extra value model that holds the digit shown in the caller-options label. It is
	 * added in the constructor and read by createCallerOptionsControl.
	 */
	private static final String DIAL_ZERO_VM = "DIAL_ZERO_VM";

	private final String HELP_KEY_DETAILS;
	private final String HELP_KEY_GREETING;
	private final String HELP_KEY_PRESS_ZERO = "Help_VM_CallerOpt";
	private final String HELP_KEY_NOTIFICATION = "Help_VM_Notification";

	private final String LOAD_GREETING_PATH;
	/**
	 * Value models whose current values fill the {0} and {1} placeholders of LOAD_GREETING_PATH by
	 * position: VMId first, then boxId.
	 */
	private final ValueModel[] LOAD_GREETING_PATH_ARGS;

	private final boolean editableActive;
	private final boolean editableDisplayName;
	/**
	 * Field initializers run after the super constructor, so getFormModel() here already returns
	 * the child page model when one was created. Both caller-option bindings share this provider.
	 */
	private final CallCascadeFilterProvider allowOneSelfFilter = new CallCascadeFilterProvider(getFormModel(), true);

	/**
	 * @param createChildFormModel True if form is required create as a child form model.
	 */
	public VoicemailForm(HierarchicalFormModel formModel, boolean createChildFormModel) {
		// When createChildFormModel is true, the form binds to a child page model of formModel for
		// its voicemail property. Otherwise it uses formModel directly.
		super(createChildFormModel ? FormModelHelper.createChildPageFormModel(formModel, "voicemail", "voicemail") : formModel);

		Class<?> clazz = getFormObject().getClass();
		LOAD_GREETING_PATH_ARGS = new ValueModel[] { getValueModel("VMId"), getValueModel("boxId") };

		// Uses an exact class comparison, so a subclass of any of the three types reaches the
		// final else and throws.
		if (clazz == LocalVM.class) {
			HELP_KEY_DETAILS = "Help_LExtFax_VM";
			HELP_KEY_GREETING = "Help_LExtFax_VMGreeting";
			LOAD_GREETING_PATH = "/db/localVM[{0}]/box[{1}]/greetingFile";
			editableActive = true;
			editableDisplayName = false;
			// Local and remote boxes can be switched off, so a warning listener is attached to the
			// active property with the disable-mailbox messages.
			DisableWarningListener.initialize(getFormModel(), "active", "DISABLE_MAILBOX_TITLE", "VM_DISABLE_PANEL_TEXT", "VM_DISABLE_PANEL_TEXT2");
		} else if (clazz == RemoteVM.class) {
			HELP_KEY_DETAILS = "Help_RExt_VM";
			HELP_KEY_GREETING = "Help_RExt_VMGreeting";
			LOAD_GREETING_PATH = "/db/remoteVM[{0}]/box[{1}]/greetingFile";
			editableActive = true;
			editableDisplayName = false;
			DisableWarningListener.initialize(getFormModel(), "active", "DISABLE_MAILBOX_TITLE", "VM_DISABLE_PANEL_TEXT", "VM_DISABLE_PANEL_TEXT2");
		} else if (clazz == GeneralVM.class) {
			HELP_KEY_DETAILS = "Help_VM";
			HELP_KEY_GREETING = "Help_VM_Greeting";
			LOAD_GREETING_PATH = "/db/generalVM[{0}]/box[{1}]/greetingFile";
			editableActive = false;
			editableDisplayName = true;
			// General boxes expose displayName as an editable field. It is validated both as a
			// GVM-type dial plan number and as unique among GVM numbers.
			addValidation(new DialPlanNumberConstraint("displayName", DialPlanNumberType.GVM));
			addValidation(new UniqueDialPlanNumberConstraint("displayName", DialPlanNumberType.GVM));
		} else {
			throw new UnsupportedOperationException("Unsupported voicemail class");
		}
		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		// The country information is read from the root form model, not this one. A null value
		// there makes the following check throw NullPointerException.
		TSCountryInformation countryInfo = (TSCountryInformation) parentFormModel.getValueModel("countryInfo.countryCode").getValue();
		Integer dialZero = 0;
		// Example: if getCountryHuntGroup9() returns 9, dialZero is 0; any other return value,
		// such as 0, stores 9.
		if (countryInfo.getCountryHuntGroup9() == 9) {
			dialZero = 0;
		} else {
			dialZero = 9;
		}
		// Must be added before createFormControl runs, because the caller-options label is created
		// for this property name.
		FormHelper.addValueModelToFormModel(getFormModel(), DIAL_ZERO_VM, new ValueHolder(dialZero));
		// Each rule names a property, a controlling property and the controlling value that
		// disables it. This first group disables all the box fields while active is false.
		addDisableRule("label", "active", false);
		addDisableRule("announcementOnly", "active", false);
		addDisableRule("pressZero[0].action", "active", false);
		addDisableRule("pressZero[1].action", "active", false);
		addDisableRule("notifEmailActive", "active", false);
		addDisableRule("notifEmailAddresses", "active", false);
		addDisableRule("notifHasPhoneNum", "active", false);
		addDisableRule("notifPhoneNum", "active", false);
		addDisableRule("notifHasPager", "active", false);
		addDisableRule("notifPagerNum", "active", false);
		addDisableRule("notifPagerNumMess", "active", false);
		addDisableRule("extToNotify", "active", false);
		// The second group also disables the notification fields and extToNotify while
		// announcementOnly is true, whatever the value of active.
		addDisableRule("notifEmailActive", "announcementOnly", true);
		addDisableRule("notifEmailAddresses", "announcementOnly", true);
		addDisableRule("notifHasPhoneNum", "announcementOnly", true);
		addDisableRule("notifPhoneNum", "announcementOnly", true);
		addDisableRule("notifHasPager", "announcementOnly", true);
		addDisableRule("notifPagerNum", "announcementOnly", true);
		addDisableRule("notifPagerNumMess", "announcementOnly", true);
		addDisableRule("extToNotify", "announcementOnly", true);
		// Each number or address field is also disabled while its own checkbox is false. Example:
		// notifPagerNum is editable only when active is true, announcementOnly is false and
		// notifHasPager is true.
		addDisableRule("notifPhoneNum", "notifHasPhoneNum", false);
		addDisableRule("notifPagerNum", "notifHasPager", false);
		addDisableRule("notifPagerNumMess", "notifHasPager", false);
		addDisableRule("notifEmailAddresses", "notifEmailActive", false);
		// Filters what can be typed: the label uses a limit of 24, and the three notification
		// numbers use the phone number filter.
		addComponentFilter("label", new LimitedDigitTextComponentFilter(24));
		addComponentFilter("notifPhoneNum", new PhoneNumberTextComponentFilter());
		addComponentFilter("notifPagerNum", new PhoneNumberTextComponentFilter());
		addComponentFilter("notifPagerNumMess", new PhoneNumberTextComponentFilter());
		// The email address list must hold between 1 and 4 entries to pass validation.
		addValidation(new ListSizeRangeConstraint("notifEmailAddresses", 1, 4));
		// Every change to announcementOnly commits the form model, which writes all buffered edits
		// to the form object at once, not just this property.
		getFormModel().getValueModel("announcementOnly").addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				getFormModel().commit();
			}
		});
	}

	/**
	 * Lays out the label field, then the display name if editable, then the greeting,
	 * caller-options and notification panels, each spanning its row. The outer border depends on
	 * the type fixed in the constructor.
	 */
	protected JComponent createFormControl() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, fillx");
		builder.add("label", "pushx");

		if (editableDisplayName) {
			builder.row();
			builder.add("displayName");
		}
		builder.row();
		builder.add(createGreetingControl(), "spanx, growx");
		builder.row();
		builder.add(createCallerOptionsControl(), "spanx, growx");

		builder.row();
		builder.add(createNotificationOptionsControl(), "spanx, growx");

		if (editableActive) {
			// Local and remote boxes get a border whose checkbox is bound to active, which toggles
			// the rest of the form through the constructor's rules. General boxes get a plain help
			// border instead.
			builder.addCheckedBorder("active", HELP_KEY_DETAILS, "voicemail.enabled.title", "displayName");
		} else {
			builder.addHelpBorder(HELP_KEY_DETAILS, "voicemail.title", "displayName");
		}
		return builder.getForm();
	}

	private JComponent createGreetingControl() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutFormBuilder pnlCall = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10");

		pnlCall.add(componentFactory.createLabel("VoicemailPanel_MailboxGreeting_label"));
		// The command receives the path template and the VMId and boxId value models, so the
		// greeting target follows the current box.
		LoadAudioFileCommand loadFileCmd = new LoadAudioFileCommand(LOAD_GREETING_PATH, LOAD_GREETING_PATH_ARGS);
		getCommandConfigurer().configure(loadFileCmd);
		AbstractButton loadBtn = loadFileCmd.createButton();
		// The load button is not a bound field, so it gets its own rule and is disabled while
		// active is false.
		addDisableRule("active", false, loadBtn);
		pnlCall.add(loadBtn, "gapbefore 10");
		pnlCall.row();
		pnlCall.add("announcementOnly");
		pnlCall.addHelpBorder("voicemail.mailboxgreeting.title", HELP_KEY_GREETING);
		return pnlCall.getForm();
	}

	private JComponent createCallerOptionsControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder callOpt0Pnl = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
		// The label is created for the DIAL_ZERO_VM property, so it depends on the value model
		// added in the constructor.
		JLabel label = callOpt0Pnl.createLabelFor("voicemail.calleroptions", DIAL_ZERO_VM);
		callOpt0Pnl.add(label, "spanx");

		// The binding context selects the voicemail set of call cascade options and passes the
		// shared filter provider built with true.
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("OPTIONS_PROP", CallCascadeViewOptions.voicemail);
		context.put("CONSTRAINT_PROVIDER_PROP", allowOneSelfFilter);

		Binding binding = bindingFactory.createBinding("pressZero[0].action", context);
		callOpt0Pnl.add(new JLabel(getMessage("MODENAME1Colon")));
		callOpt0Pnl.addSingle(binding);

		callOpt0Pnl.row();

		// Builds a fresh map with the same two entries for the second binding, rather than reusing
		// the first map.
		context = new HashMap<String, Object>();
		context.put("OPTIONS_PROP", CallCascadeViewOptions.voicemail);
		context.put("CONSTRAINT_PROVIDER_PROP", allowOneSelfFilter);

		binding = bindingFactory.createBinding("pressZero[1].action", context);
		callOpt0Pnl.add(new JLabel(getMessage("MODENAME2Colon")));
		callOpt0Pnl.addSingle(binding);
		callOpt0Pnl.addHelpBorder("voicemail.calleroptions.title", HELP_KEY_PRESS_ZERO);
		return callOpt0Pnl.getForm();
	}

	private JComponent createNotificationOptionsControl() {
		// Adds the tabs in the order email, cell, waiting light, so their tab indices follow that
		// order.
		MiGLayoutFormBuilder tabbedPanel = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10, fill");
		JTabbedPane tabbedPane = getComponentFactory().createTabbedPane();
		JComponent comp = createNotificationOptionsEmailControl();
		getComponentFactory().addConfiguredTab(tabbedPane, "voicemail.notificationoptions.email.title", comp);
		comp = createNotificationOptionsPagerNotificationControl();
		getComponentFactory().addConfiguredTab(tabbedPane, "voicemail.notificationoptions.cell.title", comp);
		comp = createNotificationOptionsMessageWaitingControl();
		getComponentFactory().addConfiguredTab(tabbedPane, "voicemail.notificationoptions.waitingLight.title", comp);
		tabbedPanel.add(tabbedPane, "grow");
		tabbedPanel.addHelpBorder("voicemail.notificationoptions.title", HELP_KEY_NOTIFICATION);
		return tabbedPanel.getForm();
	}

	private JComponent createNotificationOptionsEmailControl() {
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder notifyOptionsEmail = new MiGLayoutFormBuilder(bindingFactory, "fill, ins 10");
		JList list = componentFactory.createList();
		// The list mirrors notifEmailAddresses and accepts no selection, so changes come only from
		// the edit command.
		list.setModel(new DynamicListModel(getValueModel("notifEmailAddresses")));
		list.setCellRenderer(new TranslatedListRenderer());
		list.setOpaque(true);
		list.setSelectionModel(new NoListSelectionModel());
		FormHelper.bindComponentsToFieldMetaData(getFormModel(), "notifEmailAddresses", list);
		notifyOptionsEmail.add(notifyOptionsEmail.createLabelFor("notifEmailAddresses"), "top, right");
		notifyOptionsEmail.addInScrollPane(list, "w 50%!, growy");
		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		// The candidate addresses offered by the edit command come from the root form model's
		// system.emailAddress, not from this form.
		ValueModel allEmailsVM = parentFormModel.getValueModel("system.emailAddress");
		AbstractCommand editCmd = new EditTargetableListCommand("Button_Edit", "voicemail.editemaildialog.title", getValueModel("notifEmailAddresses"), allEmailsVM);
		getCommandConfigurer().configure(editCmd);
		JComponent editButton = editCmd.createButton();
		// Binding the button to the notifEmailAddresses field metadata ties its enabled state to
		// the same rules as the list.
		FormHelper.bindComponentsToFieldMetaData(getFormModel(), "notifEmailAddresses", editButton);
		notifyOptionsEmail.add(editButton, "pushx, bottom, wmin button");
		// The panel's checkbox is bound to notifEmailActive, the property whose false value
		// disables the address list.
		notifyOptionsEmail.addCheckedBorder("notifEmailActive");
		MiGLayoutBuilder emailPanel = new MiGLayoutBuilder("gap 10, fillx, ins 5");
		emailPanel.add(notifyOptionsEmail.getForm(), "growx, growy");
		return emailPanel.getPanel();
	}

	private JComponent createNotificationOptionsPagerNotificationControl() {
		MiGLayoutFormBuilder audioOptionsBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "fillx");
		audioOptionsBuilder.setDefaultComponentConstraints("w 140lp");
		audioOptionsBuilder.add("notifPhoneNum");
		audioOptionsBuilder.row();

		AbstractCommand settingsCmd = new EditNotificationSettingsCommand(getFormModel());
		getCommandConfigurer().configure(settingsCmd);
		JComponent settingsButton = settingsCmd.createButton();
		FormHelper.bindComponentsToFieldMetaData(getFormModel(), "notifPhoneNum", settingsButton);
		audioOptionsBuilder.add(settingsButton);

		audioOptionsBuilder.addCheckedBorder("notifHasPhoneNum");

		JPanel audioOptionsPanel = audioOptionsBuilder.getForm();

		// Reuses the builder variable for the pager panel after getForm has already produced the
		// phone panel.
		audioOptionsBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "fillx");
		audioOptionsBuilder.setDefaultComponentConstraints("w 140lp");
		audioOptionsBuilder.add("notifPagerNum");
		audioOptionsBuilder.row();
		audioOptionsBuilder.add("notifPagerNumMess");
		audioOptionsBuilder.row();
		audioOptionsBuilder.addCheckedBorder("notifHasPager");

		JPanel pagerOptionsPanel = audioOptionsBuilder.getForm();

		MiGLayoutBuilder cellTabPanel = new MiGLayoutBuilder("gap 10, fillx, ins 5");
		// The sgy 1 constraint puts both panels in one size group, so they share a height.
		cellTabPanel.add(audioOptionsPanel, "w 50%, sgy 1, growx");
		cellTabPanel.add(pagerOptionsPanel, "w 50%, sgy 1, growx");
		cellTabPanel.row();

		AbstractCommand optionsCmd = new EditNotificationOptionsCommand(getFormModel());
		getCommandConfigurer().configure(optionsCmd);
		JComponent optionsButton = optionsCmd.createButton();
		// The options button is unbound, so the active and announcementOnly rules are repeated on
		// it directly.
		addDisableRule("active", false, optionsButton);
		addDisableRule("announcementOnly", true, optionsButton);
		cellTabPanel.add(optionsButton, "spanx, align center");
		return cellTabPanel.getPanel();
	}

	private JComponent createNotificationOptionsMessageWaitingControl() {
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder waitingLightPnl = new MiGLayoutFormBuilder(bindingFactory, "fill, ins 10");

		waitingLightPnl.add(getComponentFactory().createLabel("VoicemailPanel_MessWaitLightNotifSetting_note"), "span x");
		waitingLightPnl.row();
		JList list = componentFactory.createList();
		list.setModel(new DynamicListModel(getValueModel("extToNotify")));
		list.setCellRenderer(new TranslatedListRenderer());
		list.setOpaque(true);
		list.setSelectionModel(new NoListSelectionModel());
		FormHelper.bindComponentsToFieldMetaData(getFormModel(), "extToNotify", list);
		waitingLightPnl.add(waitingLightPnl.createLabelFor("extToNotify"), "top, right");
		waitingLightPnl.addInScrollPane(list, "w 50%!, growy");
		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		// Candidate extensions for the edit command come from the root form model's allLocalExts.
		ValueModel allExtensionsVM = parentFormModel.getValueModel("allLocalExts");
		AbstractCommand editCmd = new EditTargetableListCommand("Button_Edit", "MessageWaiting_Dialog_title", getValueModel("extToNotify"), allExtensionsVM);
		getCommandConfigurer().configure(editCmd);
		AbstractButton editBtn = editCmd.createButton();

		FormHelper.bindComponentsToFieldMetaData(getFormModel(), "extToNotify", editBtn);

		waitingLightPnl.add(editBtn, "pushx, bottom, wmin button");
		return waitingLightPnl.getForm();
	}
}
