/*
 * Builds and runs the Swing editor for one extension row of a master list. It shows an extension
 * tab and a voicemail tab, both bound to a Spring Rich Client form model. Value-change listeners
 * keep several things in step as the user edits: the form object, the call-cascade registry, and
 * dependent fields such as the mailbox label, generated credentials, panel visibility and the
 * configure-keys button. The binding helper holds a changing-rows flag that is raised while
 * another row loads, and several listeners skip their side effects while it is set. On commit,
 * dirty fields are collected into a change model and queued on the shared change-set provider.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.common.callcascade.CallCascadeManager;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.forms.VoicemailFullPanel;
import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.forms.callcascade.CallCascadeForm;
import com.welvotor.phoenix.common.model.AbstractVoicemail;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.DisableConfimationDialog;
import com.welvotor.phoenix.common.ui.DisableConfimationListener;
import com.welvotor.phoenix.common.ui.GenericWarningDialog;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.lext.lineappearance.LoadableLineAppearanceDialog;
import com.welvotor.phoenix.model.ChangeModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

/**
 * The form object read by every listener here is an Extension, and addChange casts its voicemail
 * to LocalVoicemail.
 */
public class ExtensionDetailForm extends AbstractPhoenixDetailForm {
	/**
	 * If a dirty field appears in this list, addChange re-registers the extension and its
	 * voicemail as call-cascade targets, so their entries reflect the edit.
	 */
	private static List<String> callcascadeFields = Arrays.asList("lastName", "firstName",
			"voicemail.activationType", "enabled", "voicemail.mailboxName");
	private JComponent callCascadeFormControl;
	private final ChangeSetProvider changeSetProvider;
	private AbstractButton configureKeys;
	private PropertyChangeListener disableDialogListener;
	private JButton settingsButton;
	/**
	 * Set for the duration of toggleConfigureKeys so that nested calls return at once.
	 */
	private volatile boolean toggling = false;
	private VoicemailFullPanel voicemailForm;
	/**
	 * Creates the bindings for the IP and analog panels and owns the changing-rows flag that the
	 * listeners consult.
	 */
	private ExtensionBindingHelper bindingHelper;

	public ExtensionDetailForm(HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder,
			ObservableList masterList,
			ChangeSetProvider changeSetProvider) {

		super(parentFormModel, formId, childFormObjectHolder, masterList);

		this.changeSetProvider = changeSetProvider;
		configureKeys = new JButton(getMessage("ExtensionDetails.configureKeys.button"));
		bindingHelper = new ExtensionBindingHelper(changeSetProvider, getFormModel(), getBindingFactory(), getCommandConfigurer());
		// Requesting these value models up front makes the form model create them before any
		// binding or listener asks for them.
		getFormModel().getValueModel("allExtensions").getValue();
		getFormModel().getValueModel("voicemail").getValue();
		getFormModel().getValueModel("hotlineAccess").getValue();
	}

	/**
	 * Must be called before "enabled" changes. The enabled mirror listener in createFormControl
	 * passes the stored voicemail-dialog listener to setValueSilently, and that listener is only
	 * assigned here.
	 */
	public void initialize(DisableConfimationListener confimationListener) {
		DisableConfimationDialog extDlg = new DisableConfimationDialog(this, "enabled", "DISABLE_LOCAL_EXTENSION_TITLE",
				"EXT_DISABLE_PANEL_TEXT", "EXT_DISABLE_PANEL_TEXT2");

		extDlg.addDisableConfimationListener(confimationListener);

		DisableConfimationDialog vmDlg = new DisableConfimationDialog(this, "voicemail.enabled",
				"DISABLE_MAILBOX_TITLE", "VM_DISABLE_PANEL_TEXT", "VM_DISABLE_PANEL_TEXT2");
		// Only the voicemail dialog's change listener is kept. It is excluded when the extension's
		// enabled value is copied into voicemail.enabled, so that copying does not open the
		// mailbox disable confirmation.
		disableDialogListener = vmDlg.getFormValueChangeListener();

	}

	@Override
	public void preCommit(FormModel formModel) {
		// Collects the dirty fields before the superclass commits, while the field metadata still
		// reports them as dirty.
		addChange(getSelectedIndex());
		super.preCommit(formModel);
	}

	@Override
	public void setSelectedIndex(int index) {
		// The flag stays raised while the superclass loads the new row, so listeners treat the
		// resulting value changes as row loading rather than user edits; it is cleared only after
		// the configure-keys state is recomputed for that row.
		bindingHelper.setChangingRows(true);
		super.setSelectedIndex(index);
		toggleConfigureKeys();
		bindingHelper.setChangingRows(false);
	}

	/**
	 * The index argument only serves as the "no selection" guard at -1. The change model is keyed
	 * by the extension's own change-set index instead. If no field is dirty, nothing is queued.
	 */
	protected void addChange(int index) {
		if (index == -1) {
			return;
		}
		ValidatingFormModel formModel = getFormModel();
		Extension model = (Extension) formModel.getFormObject();
		index = model.getChangeSetProviderIndex();
		LocalVoicemail voicemail = (LocalVoicemail)model.getVoicemail();
		ChangeModel extensionChangeModel = new ChangeModel(index);
		extensionChangeModel.setModel(model);
		Set<String> fieldNames = formModel.getFieldNames();
		boolean isDirty = false;
		boolean callCascadeUpdate = false;
		for (String fieldName : fieldNames) {
			FieldMetadata metaData = formModel.getFieldMetadata(fieldName);
			if (metaData.isDirty()) {
				// A dirty enabled flag is recorded as the voicemail's activationType field, and it
				// always forces a call-cascade refresh.
				if (fieldName.equals("enabled")) {
					extensionChangeModel.addField("activationType", voicemail);
					callCascadeUpdate = true;
				} else if (fieldName.startsWith("callHandlingOptions")) {
					extensionChangeModel.addField(fieldName, model.getCallHandlingOptions());
				} else if (fieldName.startsWith("voicemail")) {
					extensionChangeModel.addField(fieldName, voicemail);
				} else if (fieldName.endsWith("macAddress")) {
					extensionChangeModel.addField(fieldName);
				} else if (fieldName.endsWith("handsetId")) {
					extensionChangeModel.addField(fieldName);
				} else {
					extensionChangeModel.addField(fieldName);
				}
				isDirty = true;
				if (callcascadeFields.contains(fieldName)) {
					callCascadeUpdate = true;
				}
			}
		}
		
		// The extension is registered under both of its string forms, and its voicemail under its
		// own, so every key a cascade may use resolves to the edited objects.
		if(callCascadeUpdate) {
			CallCascadeAssistant.setTargetEntry(model.toString(), model);
			CallCascadeAssistant.setTargetEntry(model.toQString(), model);
			CallCascadeAssistant.setTargetEntry(voicemail.toString(), voicemail);
		}

		if (isDirty) {
			changeSetProvider.getDetailChanges().add(extensionChangeModel);
		}
	}

	protected JComponent createFormControl() {

		// Mirrors the extension's enabled state onto its mailbox, but only for user edits, not for
		// values loaded by a row switch. For example, disabling the extension also disables
		// voicemail.enabled without firing the mailbox confirmation.
		getFormModel().getValueModel("enabled").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				if (!bindingHelper.isChangingRows()) {
					getFormModel().getValueModel("voicemail.enabled").setValueSilently(evt.getNewValue(), disableDialogListener);
				}
			}
		});

		// Built before the pages so the voicemail tab binds to the same form model as the
		// extension tab.
		voicemailForm = new VoicemailFullPanel(getFormModel());

		JComponent extPage = createExtensionPage();
		JComponent vmPage = voicemailForm.createFormControl();
		extPage.setOpaque(false);
		vmPage.setOpaque(false);

		JTabbedPane tabbedPane = getComponentFactory().createTabbedPane();
		tabbedPane.setOpaque(false);
		getComponentFactory().addConfiguredTab(tabbedPane, "Extension_Title", extPage);
		getComponentFactory().addConfiguredTab(tabbedPane, "Voicemail_Title", vmPage);

		// Registered after the pages are built. On "enabled" these run after the mirror listener
		// above and after the enablement listener added while the activation panel was built.
		addCallCascadeListeners();

		return tabbedPane;
	}

	/**
	 * Each listener copies the edited value into the form object and then refreshes the
	 * call-cascade entry keyed by that object's toString(). None of them checks the changing-rows
	 * flag, so they also fire during row switches.
	 */
	private void addCallCascadeListeners() {
		
		getFormModel().getValueModel("displayName").addValueChangeListener(new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String displayName = (String) evt.getNewValue();
				Extension extension = (Extension) getFormObject();
				extension.setDisplayName(displayName);
				CallCascadeManager.getInstance().setDisplayValue(extension.toString(), extension.getDisplayValue());
			}
		});

		getFormModel().getValueModel("firstName").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String firstName = (String) evt.getNewValue();
				Extension extension = (Extension) getFormObject();
				extension.setFirstName(firstName);
				CallCascadeManager.getInstance().setDisplayValue(extension.toString(), extension.getDisplayValue());
			}
		});

		// Marks the extension's cascade entry active or inactive to match its enabled flag.
		getFormModel().getValueModel("enabled").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Extension extension = (Extension) getFormObject();
				CallCascadeManager.getInstance().setActive(extension.toString(), (Boolean) evt.getNewValue());
			}
		});

		getFormModel().getValueModel("lastName").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String lastName = (String) evt.getNewValue();
				Extension extension = (Extension) getFormObject();
				extension.setLastName(lastName);
				CallCascadeManager.getInstance().setDisplayValue(extension.toString(), extension.getDisplayValue());
			}
		});

		getFormModel().getValueModel("voicemail.mailboxName").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String mailboxLabel = (String) evt.getNewValue();
				AbstractVoicemail vm = ((Extension)getFormObject()).getVoicemail();
				vm.setMailboxName(mailboxLabel);
				CallCascadeManager.getInstance().setDisplayValue(vm.toString(), vm.getDisplayValue());
			}
		});

		getFormModel().getValueModel("voicemail.displayName").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String displayName = (String) evt.getNewValue();
				AbstractVoicemail vm = ((Extension)getFormObject()).getVoicemail();
				vm.setDisplayName(displayName);
				CallCascadeManager.getInstance().setDisplayValue(vm.toString(), vm.getDisplayValue());
			}
		});
		
		// The action is chosen from the voicemail's current announcement-only state. When the
		// mailbox is enabled it is added as a cascade target, and when disabled its target entry
		// is cleared.
		getFormModel().getValueModel("voicemail.enabled").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				AbstractVoicemail vm = ((Extension)getFormObject()).getVoicemail();
				String context = vm.toString();

				if (vm.isAnnouncementOnly()) {
					CallCascadeManager.getInstance().setVMAction(context, CallAction.ANN);
				} else {
					CallCascadeManager.getInstance().setVMAction(context, CallAction.VM);
				}

				Boolean enabling = (Boolean) evt.getNewValue();

				CallCascadeManager.getInstance().setActive(context, enabling);
				if (enabling) {
					CallCascadeAssistant.setTargetEntry(context, vm);
				} else {
					CallCascadeAssistant.clearTargetEntry(context);
				}
			}
		});

		// Switches the cascade action between announcement and voicemail whenever
		// announcement-only toggles, independent of whether the mailbox is enabled.
		getFormModel().getValueModel("voicemail.announcementOnly").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				final Boolean annoucement = (Boolean) evt.getNewValue();
				AbstractVoicemail vm = ((Extension)getFormObject()).getVoicemail();
				String context = vm.toString();
				if (annoucement) {
					CallCascadeManager.getInstance().setVMAction(context, CallAction.ANN);
				} else {
					CallCascadeManager.getInstance().setVMAction(context, CallAction.VM);
				}
			}
		});
	}

	/**
	 * The settings button follows the enabled flag directly. The configure-keys button needs more
	 * conditions, so it is delegated to toggleConfigureKeys.
	 */
	private void addEnablementListener() {
		getFormModel().getValueModel("enabled").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				boolean enabled = Boolean.TRUE.equals(getValue("enabled"));
				toggleConfigureKeys();
				settingsButton.setEnabled(enabled);
			}
		});
	}

	private void addLocationListener() {
		getFormModel().getValueModel("ipExtensionDetails.location").addValueChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				// Loading a row whose location differs from the previous row's must not warn.
				if (bindingHelper.isChangingRows()) {
					return;
				}
				// The warning appears only when leaving the internal location. Deferring it with
				// invokeLater lets the value change finish before the dialog opens.
				if (IPExtensionDetails.Location.LOC_INTERNAL.equals(evt.getOldValue())) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							GenericWarningDialog warningDialog = new GenericWarningDialog("warning.locationchange");
							warningDialog.setPreferredSize(new Dimension(340, 240));
							warningDialog.showDialog();
						}
					});
				}
			}
		});
	}

	private void addMACAddressListener() {
		getFormModel().getValueModel("ipExtensionDetails.macAddress").addValueChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				String macAddress = (String) evt.getNewValue();

				// Runs before the length check, so clearing or shortening the MAC still disables
				// the button.
				toggleConfigureKeys();

				if (null == macAddress || macAddress.length() != 12) {
					return;
				}

				PhoneTypeEnum type = (PhoneTypeEnum) getValue("phoneType");
				// For the platform's own phones, credentials are derived from the 12-character MAC
				// plus the display name. For example, MAC "0004F2ABCDEF" with display name "Desk"
				// gives user "0004F2Desk" and password "ABCDEFDesk".
				if (type == PhoneTypeEnum.PHONE_TYPE_WELVOTOR) {
					String displayName = (String) getFormModel().getValueModel("displayName").getValue();
					String username = macAddress.substring(0, 6) + displayName;
					String password = macAddress.substring(6) + displayName;
					getFormModel().getValueModel("ipExtensionDetails.userName").setValue(username);
					getFormModel().getValueModel("ipExtensionDetails.password").setValue(password);
				}
			}
		});
	}

	private void addMailboxSetListeners() {
		// Both name listeners pass the other name's current value, so the mailbox label is always
		// computed from the full pair.
		getFormModel().getValueModel("firstName").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				String lastName = (String) getFormModel().getValueModel("lastName").getValue();
				String firstName = (String) evt.getNewValue();
				maybeSetMailboxLabel(firstName, lastName);
			}
		});
		getFormModel().getValueModel("lastName").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				String firstName = (String) getFormModel().getValueModel("firstName").getValue();
				String lastName = (String) evt.getNewValue();
				maybeSetMailboxLabel(firstName, lastName);
			}
		});
	}

	private void configureKeys(ActionEvent evt) {
		PhoneModelEnum phoneModel = (PhoneModelEnum) getValue("phoneModel");
		IPExtensionDetails.Location location = (IPExtensionDetails.Location) getValue("ipExtensionDetails.location");

		// Does nothing for models without line appearance; toggleConfigureKeys keeps the button
		// disabled for those anyway.
		if (phoneModel.isHasLineApperance()) {
			Extension ext = (Extension) getFormObject();
			// this is necessary so that changes get added to the change set
			// provider
			getFormModel().setValidating(false);
			getFormModel().commit();
			LoadableLineAppearanceDialog dialog = new LoadableLineAppearanceDialog(phoneModel, location,
					ext.getExtId(), ext.getBoxId());
			dialog.showDialog();
			// Validation is restored only after showDialog returns.
			getFormModel().setValidating(true);
		}
	}

	private JComponent createActivationPanel() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();

		// Column spec "[][]20[][]" gives two label/field pairs per row, separated by a 20-unit
		// gap; sgx1 and sgx2 align the left and right field columns across rows.
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "ins 10", "[][]20[][]");

		formBuilder.add("firstName", "growx, sgx1");
		formBuilder.add("lastName", "growx, sgx2");
		formBuilder.row();

		formBuilder.add("displayName", "growx, sgx1");
		formBuilder.add(bindingHelper.createExtensionTypeBinding(), "growx, sgx2");
		formBuilder.row();

		// These listeners are registered here because this panel is where the names, MAC-related
		// phone type and display name are bound.
		addMailboxSetListeners();
		addMACAddressListener();


		Binding binding = bindingHelper.createPhoneTypeBinding();
		formBuilder.add(binding, "growx, sgx1");

		binding = bindingHelper.createPhoneModelBinding();
		formBuilder.add(binding, "growx, sgx2");
		formBuilder.row();

		addPhoneModelListener();
		
		ValueModel selectableLanguages = getFormModel().getValueModel("adminLanguages.selectableLanguages");
		binding = bindingFactory.createBoundComboBox("systemPromptLanguage", selectableLanguages);
		formBuilder.add(binding, "growx, sgx1");

		JComboBox languageSelector = (JComboBox) binding.getControl();
		languageSelector.setRenderer(new PropertiesListRenderer());

		settingsButton = new JButton(getMessage("ExtensionDetails.additional.button"));
		settingsButton.setOpaque(false);
		settingsButton.addActionListener(createSettingsButtonListener());

		formBuilder.add(settingsButton, "wmin button, skip");

		// Must come after settingsButton is assigned, since the listener dereferences it on every
		// enabled change.
		addEnablementListener();

		formBuilder.addHelpBorder("Help_LExtFax_ActivateExt", "ExtensionDetails.title", "displayName");

		return formBuilder.getForm();
	}

	private JComponent createExtensionPage() {
		JPanel contentPanel = getComponentFactory().createPanel(new MigLayout("insets 0 0 0 0, wrap 1, fillx"));
		contentPanel.add(createActivationPanel(), "growx");
		// hidemode 3 removes the hidden IP or analog panel from the layout entirely, so only the
		// panel matching the extension type takes space.
		contentPanel.add(createIPExtensionPanel(), "growx, hidemode 3");
		contentPanel.add(createAnalogExtensionPanel(), "growx, hidemode 3");
		// Creates callCascadeFormControl, which the next line adds; calling them in the other
		// order would add null.
		initCallCascadeForm();
		contentPanel.add(callCascadeFormControl, "growx");

		return contentPanel;
	}

	private JPanel createIPExtensionPanel() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fillx", "[][][]20[][]");

		builder.add(bindingHelper.createLocationBinding(), "sgx 1");
		Binding binding = bindingFactory.createBinding(JLabel.class, "ipExtensionDetails.registeredString");
		builder.add(binding, "skip 1, right", "sgx 1");
		builder.row();

		builder.add(bindingHelper.createMacAddressBinding(), "sgx 1");
		builder.add(bindingHelper.createMacSelectCommand().createButton(), "wmin button");

		binding = bindingHelper.createIPAddressBinding();
		builder.add(binding, "sgx 1");
		builder.row();

		binding = bindingHelper.createUsernameBinding();
		builder.add(binding, "right, hidemode 3", "sgx 1, hidemode 3");
		binding = bindingHelper.createPasswordBinding();
		builder.add(binding, "skip 1, right, hidemode 3", "sgx 1, hidemode 3");
		builder.row();

		binding = bindingHelper.createUnitBinding();
		builder.add(binding, "sgx 1");
		binding = bindingHelper.createTimeZoneBinding();
		builder.add(binding, "skip 1, right", "hidemode 2");
		builder.row();

		binding = bindingHelper.createHandsetIdBinding();
		builder.add(binding, "right, hidemode 3", "sgx 1, hidemode 3");

	    // The configure-keys button sits on this panel, but its visibility and enabled state are
	    // managed only by toggleConfigureKeys.
	    configureKeys.setOpaque(false);
	    configureKeys.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
				configureKeys(e);
		    }
		});

	    builder.add(configureKeys, "spanx, wmin button, right, hidemode 3");

		builder.addHelpBorder("Extension_IPSetting_TitlePanel", "Help_LExtFax_IPExt");

		addLocationListener();
		JPanel panel = builder.getForm();

		final ValueModel extTypeVM = getValueModel("extensionType");
		// The event is ignored and the current extension type is read instead, which lets the
		// listener be called with null below to set the initial visibility.
		PropertyChangeListener extTypeListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				panel.setVisible(extTypeVM.getValue() == ExtensionType.IPEXT);
			}
		};
		extTypeVM.addValueChangeListener(extTypeListener);
		// Applies the visibility once for the row already loaded, because no change event has
		// fired yet.
		extTypeListener.propertyChange(null);

		return panel;
	}

	private JPanel createAnalogExtensionPanel() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10", "[][]10[][]");

	    builder.add(getComponentFactory().createLabel("ExtensionDetails.analogExtensionDetails.info"), "spanx");
	    builder.row();

		Binding binding = bindingHelper.createUnitBinding();
		builder.add(binding, "w 40lp!, sgx 1");
		binding = bindingHelper.createJackBinding();
		builder.add(binding, "w 40lp!, sgx 1");

		builder.addHelpBorder("Extension_AnalogSetting_TitlePanel", "Help_LExtFax_RegExt");

		JPanel panel = builder.getForm();

		final ValueModel extTypeVM = getValueModel("extensionType");
		// The counterpart of the IP panel's rule: this panel is visible only for regular
		// extensions. It is likewise invoked once with null for the initial state.
		PropertyChangeListener extTypeListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				panel.setVisible(extTypeVM.getValue() == ExtensionType.REGULAREXT);
			}
		};
		extTypeVM.addValueChangeListener(extTypeListener);
		extTypeListener.propertyChange(null);

		return panel;
	}

	private void addPhoneModelListener() {

		getValueModel("phoneModel").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				PhoneModelEnum phoneModel = (PhoneModelEnum) getValue("phoneModel");
				boolean isIPOther = phoneModel == PhoneModelEnum.IPOTHER;

				// The MAC is cleared for IPOTHER even during row switches. That fires the MAC
				// listener, which updates the button and stops at its length check.
				if (isIPOther) {
					getFormModel().getValueModel("ipExtensionDetails.macAddress").setValue("");
				}

				// New credentials are generated only when the user picks IPOTHER. A display name
				// "Lobby" gives user "userLobby". The password is a random non-negative 64-bit
				// number written in base 36, so it has at most 13 characters.
				if (!bindingHelper.isChangingRows() && isIPOther) {
					String displayName = (String) getFormModel().getValueModel("displayName").getValue();
					String username = "user" + displayName;
					String password = new BigInteger(64, new SecureRandom()).toString(36);

					getFormModel().getValueModel("ipExtensionDetails.userName").setValue(username);
					getFormModel().getValueModel("ipExtensionDetails.password").setValue(password);
				}
				toggleConfigureKeys();
			}
		});
	}

	private ActionListener createSettingsButtonListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				Extension extension = (Extension) getFormObject();
				Object extensionType = getFormModel().getValueModel("extensionType").getValue();
				PhoneModelEnum phoneModel = (PhoneModelEnum) getFormModel().getValueModel("phoneModel").getValue();
				IPExtensionDetails.Location location = (IPExtensionDetails.Location) getFormModel().getValueModel("ipExtensionDetails.location").getValue();
				LoadableAdditionalSettingsDialog dialog =
						new LoadableAdditionalSettingsDialog(extension.getBoxId(), extension.getExtId(), phoneModel,
								location, ExtensionType.REGULAREXT.equals(extensionType));
				dialog.showDialog();

				// The hotline choice made in the dialog is written back into the form. The button
				// state is then recomputed because an active hotline can disable configure-keys.
				getValueModel("hotlineAccess").setValue(dialog.getHotlineAccess());
				toggleConfigureKeys();
			}
		};
	}

	private void initCallCascadeForm() {
		CallCascadeForm callCascadeForm = CallCascadeForm.createLextCallCascadeForm(getFormModel());
		callCascadeFormControl = callCascadeForm.getControl();
		FormHelper.addHelpBorder(callCascadeFormControl, "CALL_HANDLING_BORDER", "Help_LExtFax_CallCascade");
	}

	/**
	 * Keeps the mailbox label following the names unless it has been customised. Row switches are
	 * ignored. With first "Anna" and last "Lee", the default label is "Anna Lee". An empty label
	 * becomes "Anna Lee", and so does "Ann", because it is contained in the default. "Ann Lee"
	 * also becomes "Anna Lee", via the endsWith("Lee") branch. A label like "Sales desk" is left
	 * untouched.
	 */
	private final void maybeSetMailboxLabel(String firstName, String lastName) {
		if (bindingHelper.isChangingRows()) {
			return;
		}

		String currentLabel = (String) getFormModel().getValueModel("voicemail.mailboxName").getValue();
		String defaultLabel = (firstName + " " + lastName).trim();
		if (null == currentLabel || currentLabel.length() == 0) {
			getFormModel().getValueModel("voicemail.mailboxName").setValue(defaultLabel);
			return;
		}

		// This check runs before the equality checks below. As a result, a label equal to the
		// first name alone or the last name alone is still widened to the full default.
		if (defaultLabel.contains(currentLabel)) {
			getFormModel().getValueModel("voicemail.mailboxName").setValue(defaultLabel);
			return;
		}

		if (currentLabel.equals(defaultLabel)) {
			return;
		} else if (currentLabel.equals(firstName)) {
			return;
		} else if (currentLabel.equals(lastName)) {
			return;
		} else if (currentLabel.startsWith(firstName)) {
			getFormModel().getValueModel("voicemail.mailboxName").setValue(defaultLabel);
			return;
		} else if (currentLabel.endsWith(lastName)) {
			getFormModel().getValueModel("voicemail.mailboxName").setValue(defaultLabel);
			return;
		}
	}

	private void toggleConfigureKeys() {

		// guards against re-entry from listeners fired while toggling
		if (toggling) {
			return;
		}

		toggling = true;

		// Only the platform's own phone type shows the button; for other types it is hidden,
		// whatever its enabled state.
		PhoneModelEnum model = (PhoneModelEnum) getValue("phoneModel");
		configureKeys.setVisible(model != null && model.getPhoneType() == PhoneTypeEnum.PHONE_TYPE_WELVOTOR);

		boolean enabled = (Boolean) getFormModel().getValueModel("enabled").getValue();
		// Each early exit below disables the button and clears the re-entry flag before returning.
		// Any new exit must do the same, or later calls will return immediately.
		if (!enabled) {
			configureKeys.setEnabled(false);
			toggling = false;
			return;
		}

		if (model == null || !model.isHasLineApperance()) {
			configureKeys.setEnabled(false);
			toggling = false;
			return;
		}

		CallAction hotlineAction = (CallAction) getValue("hotlineAccess");
		// A hotline action of NOTHING or HUP counts as off. For example, with HUP on a model that
		// has line appearance and hotline access, the method goes on to the MAC check.
		boolean hotlineEnabled = hotlineAction != CallAction.NOTHING && hotlineAction != CallAction.HUP;

		if (model.isHasHotLineAccess() && hotlineEnabled) {
			configureKeys.setEnabled(false);
			toggling = false;
			return;
		}

		String macAddress = (String) getFormModel().getValueModel("ipExtensionDetails.macAddress").getValue();
		configureKeys.setEnabled(true);
		// The final state depends only on the MAC: "0004F2ABCDEF" enables the button, while "" or
		// null disables it.
		configureKeys.setEnabled(macAddress != null && macAddress.length() == 12);

		toggling = false;
	}
}
