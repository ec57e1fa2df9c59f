/*
 * Builds Spring Rich Client bindings for an extension details form and links form properties so
 * that dependent combo lists, control visibility, labels and command enablement follow the values
 * they depend on. Each create method makes a binding, runs its listener once with a null event to
 * sync the current state, and then registers that listener on the value models it reads. A change
 * of unit, jack or extension type leads to relocateExtension, which finds a target extension and,
 * inside a progress dialog, swaps positions, re-points call cascade handlers, records changes,
 * rewrites side-effect data and saves the view. The changingRows flag mutes the relocation and
 * line-appearance listeners, and movingExtension stops a move from starting while another is under
 * way. The static methods write default line-appearance keys straight to the data store.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.commands.toolsMenu.VoicemailManagerResetMailboxesCommand;
import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.callcascade.CallCascadeItem;
import com.welvotor.phoenix.common.callcascade.CallCascadeManager;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.model.CallHandlingOptions;
import com.welvotor.phoenix.common.model.LightExtension;
import com.welvotor.phoenix.common.ui.GenericStartableProgressDialog;
import com.welvotor.phoenix.common.ui.GenericWarningDialog;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.common.ui.binding.HyperlinkBinding;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.data.sideEffects.LocalVMActivationTypeChange;
import com.welvotor.phoenix.data.sideEffects.ResetAction;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.lext.lineappearance.LaKey;
import com.welvotor.phoenix.lext.lineappearance.LineAppearanceFormProperties;
import com.welvotor.phoenix.lext.lineappearance.LineAppearanceResource;
import com.welvotor.phoenix.lext.lineappearance.LineAppearanceResourceAccessType;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.model.TimeZoneLibrary;
import com.welvotor.phoenix.views.AbstractLoadableView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.config.CommandConfigurer;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.swing.ComboBoxBinding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.richclient.list.TextValueListRenderer;

/**
 * This class adds differents binding to the extension details form
 */
public class ExtensionBindingHelper {

	private static Log logger = LogFactory.getLog(ExtensionBindingHelper.class);

	/**
	 * Looked up once when the class loads and shared by all instances; getMessage reads labels
	 * through it.
	 */
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);

	/**
	 * Path of one line-appearance key, with arguments extId, boxId and a 1-based key index; for
	 * example {5, 2, 1} formats to /db/localExt[5]/box[2]/lineAppearanceKey[1]/value.
	 */
	private static final MessageFormat LA_KEY_PATH = new MessageFormat("/db/localExt[{0}]/box[{1}]/lineAppearanceKey[{2}]/value");

	/**
	 * Message keys for the MAC and IP field labels; the RTX variants are shown while the phone
	 * model is RTX_3080, and the plain ones for every other model.
	 */
	private static final String MAC_LABEL = "ExtensionDetails.ipExtensionDetails.macAddress.label";
	private static final String MAC_LABEL_RTX = "ExtensionDetails.ipExtensionDetails.macAddress2.label";
	private static final String IP_LABEL = "ExtensionDetails.ipExtensionDetails.ipAddress.label";
	private static final String IP_LABEL_RTX = "ExtensionDetails.ipExtensionDetails.ipAddress2.label";

	/**
	 * Receives the ChangeModel entries that addChange builds during an extension move.
	 */
	private final ChangeSetProvider changeSetProvider;
	private final FormModel formModel;
	private final SwingBindingFactory bindingFactory;
	/**
	 * Used only to configure the select-MAC command before its enablement listener is attached.
	 */
	private final CommandConfigurer commandConfigurer;

	/**
	 * Returns the key itself when the message source has no entry for it, so a missing translation
	 * shows the raw key rather than raising NoSuchMessageException.
	 */
	private String getMessage(String code, String... args) {
		try {
			return messageSource.getMessage(code, args);
		} catch (NoSuchMessageException e) {
			return code;
		}
	}

	/**
	 * Linear search using obj.equals, so obj must be non-null; returns false for an empty array.
	 */
	@SuppressWarnings("unchecked")
	private boolean arrayContains(Object[] array, Object obj) {
		for (Object obj2 : array) {
			if (obj.equals(obj2)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Read by the relocation listeners and by the phone model and location listeners that write
	 * line-appearance data, so that swapping the form to another row does not relocate or rewrite
	 * anything.
	 */
	private boolean changingRows = false; // flag to indicate we are changing rows in the table (do not clear except as requested)

	/**
	 * A generic switch so that we can inform any value buddy models or plugins
	 * that it is happening.
	 */
	public void setChangingRows(boolean changingRows) {
		this.changingRows = changingRows;
	}

	/**
	 * @see ExtensionBindingHelper#setChangingRows(boolean)
	 */
	public boolean isChangingRows() {
		return changingRows;
	}

	/**
	 * True from the start of relocateExtension until the move ends, is aborted or is cancelled; it
	 * also keeps extensionTypeChangeListener quiet while the move itself sets the extension type.
	 */
	private boolean movingExtension = false;

	private void setMovingExtension(boolean movingExtension) {
		this.movingExtension = movingExtension;
	}

	private boolean isMovingExtension() {
		return movingExtension;
	}

	/**
	 * bindingFactory is cast to SwingBindingFactory, so any other factory type fails here with a
	 * ClassCastException.
	 */
	public ExtensionBindingHelper(ChangeSetProvider changeSetProvider, FormModel formModel, BindingFactory bindingFactory, CommandConfigurer commandConfigurer) {
		this.changeSetProvider = changeSetProvider;
		this.formModel = formModel;
		this.bindingFactory = (SwingBindingFactory) bindingFactory;
		this.commandConfigurer = commandConfigurer;
	}

	/**
	 * Binds the phone type property to the form model and combo box. This
	 * handles the dependency of the phone type property to the extension type
	 * property.
	 */
	public Binding createPhoneTypeBinding() {
		// The choices start empty and are filled by the listener below, which derives them from
		// the current extension type.
		final ValueHolder valueHolder = new ValueHolder(new Object[] {});
		final ValueModel extensionTypeVM = formModel.getValueModel("extensionType");
		final ComboBoxBinding binding = (ComboBoxBinding) bindingFactory.createBoundComboBox("phoneType", valueHolder);
		PropertyChangeListener changeListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				ExtensionType extType = (ExtensionType) extensionTypeVM.getValue();

				// With no extension type selected, both the list and the current phone type are
				// left as they are.
				if (extType != null) {
					// getting the phone type list for this extension type
					ValueModel phoneTypeVM = formModel.getValueModel("phoneType");
					PhoneTypeEnum phoneType = (PhoneTypeEnum) phoneTypeVM.getValue();
					// setting the phone type list before the model to avoid
					// getting the default model value
					if (!extType.hasPhoneType(phoneType)) {
						// Forcing a valid phone type before the list is replaced keeps the combo
						// from holding a value that the new list does not offer.
						phoneTypeVM.setValue(extType.getDefaultSelection());
					}
					valueHolder.setValue(extType.getPhoneTypes());
				}
			}
		};

		// binding the phone type change to the extension type property
		changeListener.propertyChange(null);
		// The listener ignores its event, so the null call above already filled the list for the
		// current extension type before it was registered for later changes.
		extensionTypeVM.addValueChangeListener(changeListener);

		binding.setRenderer(new PropertiesListRenderer());

		return binding;
	}

	/**
	 * Binds the phone model property to the form model and combo box
	 */
	public Binding createPhoneModelBinding() {
		// Same pattern as the phone type binding, one level down: the phone type decides which
		// phone models are listed and which one is the default.
		final ValueHolder valueHolder = new ValueHolder(new Object[] {});
		final ValueModel phoneTypeVM = formModel.getValueModel("phoneType");
		final ComboBoxBinding binding = (ComboBoxBinding) bindingFactory.createBoundComboBox("phoneModel", valueHolder);

		// handle the case where the phone type changes
		PropertyChangeListener changeListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				PhoneTypeEnum phoneType = (PhoneTypeEnum) phoneTypeVM.getValue();

				if (phoneType != null) {
					ValueModel phoneModelVM = formModel.getValueModel("phoneModel");
					PhoneModelEnum phoneModel = (PhoneModelEnum) phoneModelVM.getValue();
					// setting the phone model list before the model to avoid
					// getting the default model value
					if (!phoneType.hasPhoneModel(phoneModel)) {
						// If the current model does not belong to the new phone type, the type's
						// default is selected before the list changes, for the same reason as in
						// the phone type binding.
						phoneModelVM.setValue(phoneType.getDefaultSelection());
					}
					valueHolder.setValue(phoneType.getPhoneModels());
				}
			}
		};

		// binding the phone model change to the phone type property
		changeListener.propertyChange(null);
		phoneTypeVM.addValueChangeListener(changeListener);

		// A second listener on the phone model writes the default line-appearance keys for the
		// current extension and box to the data store whenever the model changes, and it is
		// skipped during row changes.
		formModel.getValueModel("phoneModel").addValueChangeListener(new PropertyChangeListener() {
			@Override
			@SuppressWarnings("static-access")
			public void propertyChange(PropertyChangeEvent evt) {

				if (isChangingRows()) {
					return;
				}

				final PhoneModelEnum model = (PhoneModelEnum) formModel.getValueModel("phoneModel").getValue();
				final IPExtensionDetails.Location location = (IPExtensionDetails.Location) formModel.getValueModel("ipExtensionDetails.location").getValue();
				// extId and boxId are unboxed into int parameters of defaultLineAppearance, so
				// both must be non-null here; only TSDataAccessException is caught below.
				final Integer extId = (Integer) formModel.getValueModel("extId").getValue();
				final Integer boxId = (Integer) formModel.getValueModel("boxId").getValue();

				try {
					defaultLineAppearance(getCommunicationManager(), model, location, extId, boxId);
				} catch (TSDataAccessException e) {
					logger.error("Failed to default line apperance", e);
				}

				// popup a warning if lineApperanceOptimized is enabled
				// for one of these Aastra models
				if ((evt.getNewValue() == PhoneModelEnum.AASTRA_480I || evt.getNewValue() == PhoneModelEnum.AASTRA_9133I || evt.getNewValue() == PhoneModelEnum.AASTRA_9143I)
						&& Boolean.TRUE.equals(formModel.getValueModel("lineApperanceOptimized").getValue())) {
					// Shown only when the new model is one of the three listed constants and
					// lineApperanceOptimized is exactly TRUE; a null flag counts as off because of
					// Boolean.TRUE.equals.
					AWTEventThreadHelper.showDialogLater(new GenericWarningDialog("ExtensionDetails.lineApperanceOptimized.warning"));
				}
			}
		});

		binding.setRenderer(new PropertiesListRenderer());

		return binding;
	}

	/**
	 * Binds the handset id property into the form model and the combo box
	 */
	public Binding createHandsetIdBinding() {
		// Handset ids offered for selection; the list depends on the phone model, the MAC address
		// and the other extensions in allExtensions.
		final ValueHolder valueHolder = new ValueHolder(new Object[] {});
		final ValueModel phoneModelVM = formModel.getValueModel("phoneModel");
		final ValueModel macAddressVM = formModel.getValueModel("ipExtensionDetails.macAddress");
		final ComboBoxBinding binding = (ComboBoxBinding) bindingFactory.createBoundComboBox("ipExtensionDetails.handsetId", valueHolder);

		// binding handset id component with label to hide if a model does not
		// support
		// more than one handset
		FormHelper.bindComponentAndLabelVisible(binding.getComponent());

		PropertyChangeListener changeListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				PhoneModelEnum phoneModel = (PhoneModelEnum) phoneModelVM.getValue();
				List<Integer> availableIds = new ArrayList<Integer>();

				// Only the RTX_3080 model shows the handset id control; for every other model the
				// full id list is still loaded but the control is hidden.
				if (phoneModel == PhoneModelEnum.RTX_3080) {// if handset id
					// available for
					// selection
					// activating
					// handset id
					// selection
					binding.getControl().setVisible(true);

					Object formObject = formModel.getFormObject();
					String mac = (String) macAddressVM.getValue();
					// allExtensions must hold a non-null list, since it is iterated without a
					// check.
					List<Extension> exts = (List<Extension>) formModel.getValueModel("allExtensions").getValue();
					List<Integer> removeIds = new ArrayList<Integer>();

					for (Extension ext : exts) {
						// formObject != ext is an identity check that skips the extension being
						// edited, so its own handset id stays selectable; disabled extensions do
						// not reserve ids.
						if (formObject != ext && ext.isEnabled()) {
							if (ext.getPhoneModel() == PhoneModelEnum.RTX_3080) {
								String otherMac = ext.getIpExtensionDetails().getMacAddress();

								// An RTX base is shared by handsets with the same MAC. Handset ids
								// already used by other enabled RTX extensions on that MAC are
								// left out. A missing mac value excludes nothing.
								if (mac != null && mac.equalsIgnoreCase(otherMac)) {
									removeIds.add(ext.getIpExtensionDetails().getHandsetId());
								}
							}
						}
					}
					// Example: if the possible ids are 1 to 4 and another enabled RTX_3080
					// extension with the same MAC (compared ignoring case) uses id 2, the offered
					// list is 1, 3, 4.
					for (Integer id : phoneModel.getPossibleHandsetIds()) {
						if (!removeIds.contains(id)) {
							availableIds.add(id);
						}
					}
				} else { // list all possible handset ids and hide handset
					// id selection
					for (Integer id : phoneModel.getPossibleHandsetIds()) {
						availableIds.add(id);
					}
					binding.getControl().setVisible(false);
				}

				// The list of ids is set last, after visibility has been decided in either branch.
				valueHolder.setValue(availableIds);
			}
		};

		changeListener.propertyChange(null);
		phoneModelVM.addValueChangeListener(changeListener);
		// Recomputed on MAC changes because the set of taken ids depends on which extensions share
		// the MAC.
		macAddressVM.addValueChangeListener(changeListener);
		// The form object holder also triggers a refresh, so the excluded ids follow the edited
		// extension when the form switches to another row.
		formModel.getFormObjectHolder().addValueChangeListener(changeListener);

		binding.setRenderer(new PropertiesListRenderer() {

			@Override
			protected String getTextValue(Object value) {
				// Both null and 0 are shown with the HANDSET_ID_NOT_CONFIGURED text, and any other
				// id is rendered by the parent renderer.
				if (null == value) {
					value = "HANDSET_ID_NOT_CONFIGURED";
				}
				if (new Integer(0).equals(value)) {
					value = "HANDSET_ID_NOT_CONFIGURED";
				}
				return super.getTextValue(value);
			}
		});

		return binding;
	}

	/**
	 * Binds the ip extension timezone property into the form model and the combo box.<br>
	 * This property is only needed when the location is external.
	 */
	public Binding createTimeZoneBinding() {
		// Unlike the other combos, the time zone choices are a fixed array taken once, not a
		// ValueHolder refreshed by a listener.
		final TimeZoneLibrary[] zones = TimeZoneLibrary.getTimeZones();
		final ValueModel locationVM = formModel.getValueModel("ipExtensionDetails.location");
		final ComboBoxBinding binding = (ComboBoxBinding) bindingFactory.createBoundComboBox("ipExtensionDetails.timezone", zones);
		
		// binding component with label to hide or reveal
		FormHelper.bindComponentAndLabelVisible(binding.getComponent());

		// changing timezone visible or not depending on location
		PropertyChangeListener changeListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				boolean requiresTZ = false;
				IPExtensionDetails.Location location = (IPExtensionDetails.Location) locationVM.getValue();

				// Only LOC_EXTERNAL shows the time zone; LOC_INTERNAL, LOC_BOTH and null all hide
				// the control together with its label.
				requiresTZ = location == IPExtensionDetails.Location.LOC_EXTERNAL;

				// toggling the control (and the label)
				binding.getComponent().setVisible(requiresTZ);
			}
		};

		changeListener.propertyChange(null);
		locationVM.addValueChangeListener(changeListener);

		binding.setRenderer(new PropertiesListRenderer());

		return binding;
	}

	/**
	 * Binds the location property into the form model and the combo box
	 */
	public Binding createLocationBinding() {
		
		// The location choices depend on phone type and voipEnabled, and are filled by the second
		// listener below.
		final ValueHolder valueHolder = new ValueHolder(new Object[] {});
		final ValueModel phoneTypeVM = formModel.getValueModel("phoneType");
		final ValueModel voipEnabledVM = formModel.getValueModel("voipEnabled");
		final ComboBoxBinding binding = (ComboBoxBinding) bindingFactory.createBoundComboBox("ipExtensionDetails.location", valueHolder);

		// When the location changes to anything other than internal (external or both), the
		// line-appearance keys that currently hold group page are reset to the model defaults for
		// that location.
		formModel.getValueModel("ipExtensionDetails.location").addValueChangeListener(new PropertyChangeListener() {

			@SuppressWarnings("static-access")
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Skipped during row changes so that selecting another row does not rewrite stored
				// line-appearance data.
				if (isChangingRows()) {
					return;
				}

				if (evt.getNewValue() != IPExtensionDetails.Location.LOC_INTERNAL) {
					final PhoneModelEnum model = (PhoneModelEnum) formModel.getValueModel("phoneModel").getValue();
					final IPExtensionDetails.Location location = (IPExtensionDetails.Location) formModel.getValueModel("ipExtensionDetails.location").getValue();
					final Integer extId = (Integer) formModel.getValueModel("extId").getValue();
					final Integer boxId = (Integer) formModel.getValueModel("boxId").getValue();
					try {
						// extId and boxId are unboxed into int parameters here, so both must be
						// non-null when this runs.
						defaultGroupPageLineAppearance(getCommunicationManager(), model, location, extId, boxId);
					} catch (TSDataAccessException e) {}
				}
			}
		});

		PropertyChangeListener changeListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				PhoneTypeEnum phoneType = (PhoneTypeEnum) phoneTypeVM.getValue();
				// voipEnabled is unboxed by the check below, so it must be non-null.
				Boolean voipEnabled = (Boolean) voipEnabledVM.getValue();
				// those models can support the 'both' location
				boolean isIPOther = phoneType == PhoneTypeEnum.PHONE_TYPE_IPOTHER;
				boolean isCPath = phoneType == PhoneTypeEnum.PHONE_TYPE_COUNTERPATH;
				boolean bothSupported = isIPOther || isCPath;

				IPExtensionDetails.Location[] locations;
				// Example: with VoIP off only LOC_INTERNAL is offered; with VoIP on, a
				// PHONE_TYPE_IPOTHER or PHONE_TYPE_COUNTERPATH phone gets internal, external and
				// both, and any other type gets internal and external.
				if (!voipEnabled) {
					locations = new IPExtensionDetails.Location[] { IPExtensionDetails.Location.LOC_INTERNAL };
				} else if (!bothSupported) {
					locations = new IPExtensionDetails.Location[] { IPExtensionDetails.Location.LOC_INTERNAL, IPExtensionDetails.Location.LOC_EXTERNAL };
				} else {
					locations = new IPExtensionDetails.Location[] { IPExtensionDetails.Location.LOC_INTERNAL, IPExtensionDetails.Location.LOC_EXTERNAL, IPExtensionDetails.Location.LOC_BOTH };
				}

				ValueModel locationVM = formModel.getValueModel("ipExtensionDetails.location");

				IPExtensionDetails.Location location = (IPExtensionDetails.Location) locationVM.getValue();
				// A location that the new list does not offer falls back to the first entry, which
				// is LOC_INTERNAL in all three arrays; this is done before the list is replaced,
				// as in the phone type binding.
				if (!arrayContains(locations, location)) {
					locationVM.setValue(locations[0]);
				}

				valueHolder.setValue(locations);
			}
		};

		changeListener.propertyChange(null);
		phoneTypeVM.addValueChangeListener(changeListener);
		voipEnabledVM.addValueChangeListener(changeListener);

		binding.setRenderer(new PropertiesListRenderer());

		return binding;
	}

	/**
	 * Binds the mac address property to the form model and combo box.
	 */
	public Binding createMacAddressBinding() {
		// A plain text binding; its listener only swaps the label and may clear the value.
		final Binding binding = bindingFactory.createBinding("ipExtensionDetails.macAddress");
		final ValueModel phoneModelVM = formModel.getValueModel("phoneModel");

		// changing label for rtx preset
		PropertyChangeListener changeListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				PhoneModelEnum phoneModel = (PhoneModelEnum) phoneModelVM.getValue();

				// changing the label if needed
				JLabel label = FormHelper.getLabelForComponent(binding.getControl());
				// The label can be absent when the control has not been placed in a form with a
				// label yet, so the text is only changed when one is found.
				if (label != null) {
					if (phoneModel == PhoneModelEnum.RTX_3080) {
						label.setText(getMessage(MAC_LABEL_RTX));
					} else {
						label
								.setText(getMessage(MAC_LABEL));
					}
				}

				// clear the MAC field when the user change to IPOther
				if (phoneModel == PhoneModelEnum.IPOTHER) {
					// The null call at creation also runs this, so an extension that is already on
					// the IPOTHER model has its MAC cleared to an empty string when the binding is
					// built.
					formModel.getValueModel("ipExtensionDetails.macAddress").setValue("");
				}
			}
		};

		changeListener.propertyChange(null);
		phoneModelVM.addValueChangeListener(changeListener);

		return binding;
	}

	/**
	 * Binds the ip extension username to the form model and text box
	 */
	public Binding createUsernameBinding() {
		// Username and password share one rule: the control is visible only for the IPOTHER and
		// CPATH_EYEBEAM models.
		final ValueModel phoneModelVM = formModel.getValueModel("phoneModel");
		final Binding binding = bindingFactory.createBinding("ipExtensionDetails.userName");

		// binding component with label to hide or reveal
		FormHelper.bindComponentAndLabelVisible(binding.getControl());

		// changing username visible or not depending on phone model
		PropertyChangeListener changeListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				PhoneModelEnum phoneModel = (PhoneModelEnum) phoneModelVM.getValue();
				boolean isIPOther = phoneModel == PhoneModelEnum.IPOTHER;
				boolean isCPath = phoneModel == PhoneModelEnum.CPATH_EYEBEAM ;
				
				// toggling the control (and the label)
				binding.getControl().setVisible(isIPOther || isCPath);
			}
		};

		changeListener.propertyChange(null);
		phoneModelVM.addValueChangeListener(changeListener);

		return binding;
	}

	/**
	 * Binds the ip extension password to the form model and text box
	 */
	public Binding createPasswordBinding() {
		// Same visibility rule as the username binding, applied to the password field.
		final ValueModel phoneModelVM = formModel.getValueModel("phoneModel");
		final Binding binding = bindingFactory.createBinding("ipExtensionDetails.password");

		// binding component with label to hide or reveal
		FormHelper.bindComponentAndLabelVisible(binding.getControl());

		// changing phonePassword visible or not depending on phone model
		PropertyChangeListener changeListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				PhoneModelEnum phoneModel = (PhoneModelEnum) phoneModelVM.getValue();
				boolean isIPOther = phoneModel == PhoneModelEnum.IPOTHER;
				boolean isCPath = phoneModel == PhoneModelEnum.CPATH_EYEBEAM ;

				// toggling the control (and the label)
				binding.getControl().setVisible(isIPOther || isCPath);
			}
		};

		changeListener.propertyChange(null);
		phoneModelVM.addValueChangeListener(changeListener);

		return binding;
	}

	public Binding createIPAddressBinding() {
		// The IP address is shown through a HyperlinkBinding; the listener below only switches its
		// label, in the same way as the MAC binding.
		final Binding binding = new HyperlinkBinding(formModel,"ipExtensionDetails.ipAddress", "FIELD_VALUE");
		final ValueModel phoneModelVM = formModel.getValueModel("phoneModel");

		// changing label for RTX preset
		PropertyChangeListener changeListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				PhoneModelEnum phoneModel = (PhoneModelEnum) phoneModelVM.getValue();

				// changeing the label if needed
				JLabel label = FormHelper.getLabelForComponent(binding.getControl());
				if (label != null) {
					if (phoneModel == PhoneModelEnum.RTX_3080) {
						label.setText(getMessage(IP_LABEL_RTX));
					} else {
						label.setText(getMessage(IP_LABEL));
					}
				}
			}
		};

		changeListener.propertyChange(null);
		phoneModelVM.addValueChangeListener(changeListener);

		return binding;
	}

	/**
	 * Creates a select mac address command (default {@link CommandConfigurer}
	 * for the form model
	 * 
	 * @return the command created
	 */
	public AbstractCommand createMacSelectCommand() {
		// Keeps the extension message off.
		return createMacSelectCommand(false);
	}

	/**
	 * Creates a select mac address command (default {@link CommandConfigurer}
	 * for the form model
	 * 
	 * @param displayExtMessage
	 *            true to display the extension message
	 * 
	 * @return the command created
	 */
	public AbstractCommand createMacSelectCommand(boolean displayExtMessage) {
		// The command is enabled only when all four hold: the MAC field metadata is enabled, the
		// phone type matches the isTSModel check, the location is not LOC_EXTERNAL, and the
		// communication manager reports isSystem.
		final ActionCommand selectMacCommand = new SelectMacAddressCommand(formModel, displayExtMessage);
		commandConfigurer.configure(selectMacCommand);

		final FieldMetadata macMetaData = formModel.getFieldMetadata("ipExtensionDetails.macAddress");
		final ValueModel phoneTypeVM = formModel.getValueModel("phoneType");
		final ValueModel locationVM = formModel.getValueModel("ipExtensionDetails.location");

		PropertyChangeListener changeListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				PhoneTypeEnum phoneType = (PhoneTypeEnum) phoneTypeVM.getValue();
				IPExtensionDetails.Location location = (IPExtensionDetails.Location) locationVM.getValue();
				boolean macEnabled = macMetaData.isEnabled();
				boolean isTSModel = phoneType == PhoneTypeEnum.PHONE_TYPE_WELVOTOR;

				// isSystem is read again on every event rather than stored, so each re-evaluation
				// reflects the communication manager at that moment.
				selectMacCommand.setEnabled(macEnabled && isTSModel && location != IPExtensionDetails.Location.LOC_EXTERNAL && getCommunicationManager().isSystem());
			}

		};

		changeListener.propertyChange(null);
		// Listening to the field metadata makes the command follow changes to the MAC field's
		// enabled state, not only changes to phone type and location.
		macMetaData.addPropertyChangeListener(changeListener);
		phoneTypeVM.addValueChangeListener(changeListener);
		locationVM.addValueChangeListener(changeListener);

		return selectMacCommand;
	}

	/**
	 * Relocation on type change: switching to REGULAREXT from an IP-only slot always tries a move;
	 * switching to IPEXT from a slot that is not IP-only tries one only if the current unit has a
	 * configurable IP-only extension; otherwise nothing happens. The old type is passed so that a
	 * failed move can restore it.
	 */
	private final PropertyChangeListener extensionTypeChangeListener = new PropertyChangeListener() {
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {

			if (!isChangingRows() && !isMovingExtension()) {

				ValueModel boxIdVM = formModel.getValueModel("boxId");

				Integer currentBoxId = (Integer) boxIdVM.getValue();

				Extension ext = (Extension) formModel.getFormObject();

				ExtensionType newExtType = (ExtensionType) evt.getNewValue();
				if (newExtType == ExtensionType.REGULAREXT && ext.isIpOnly()) {
					relocateExtension(null, null, (ExtensionType) evt.getOldValue());
				} else if (newExtType == ExtensionType.IPEXT && !ext.isIpOnly()) {
					boolean hasIPOnlyExts = false;
					// Scans the extensions configurable on the current unit and stops at the first
					// IP-only one.
					for (Extension e : Extension.getConfigurableExtensions(currentBoxId, null, false)) {
						if (e.isIpOnly()) {
							hasIPOnlyExts = true;
							break;
						}
					}
					if (hasIPOnlyExts) {
						relocateExtension(null, null, (ExtensionType) evt.getOldValue());
					}
					return;
				}
			}
		}
	};

	private final ExtensionTypeListValueHolder extTypeListValueHolder = new ExtensionTypeListValueHolder(new Object[] {});

	/**
	 * Offers every extension type unless the edited extension is IP-only, its type is not
	 * REGULAREXT, and hasConfigurableExtensions(currentBoxId, true, false) is false; in that case
	 * IPEXT is the only choice.
	 */
	private class ExtensionTypeListValueHolder extends ValueHolder implements PropertyChangeListener {
		public ExtensionTypeListValueHolder(Object value) {
			super(value);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {

			// get current extension based on table selection
			Extension extension = (Extension) formModel.getFormObject();

			// get usuable extension types for current position
			Integer currentBoxId = (Integer) formModel.getValueModel("boxId").getValue();

			// permit to change ext type based on the current extension type
			ExtensionType extType = (ExtensionType) formModel.getValueModel("extensionType").getValue();

			// The form object must be non-null here, since isIpOnly is called on it directly.
			if (!extension.isIpOnly()) {
				setValue(ExtensionType.values());
			} else if (extType == ExtensionType.REGULAREXT) {
				setValue(ExtensionType.values());
			} else if (Extension.hasConfigurableExtensions(currentBoxId, true, false)) {
				// regular ext available so list all possible types
				setValue(ExtensionType.values());
			} else {
				// only ip ext available
				setValue(new ExtensionType[] { ExtensionType.IPEXT });
			}
		}
	}

	public Binding createExtensionTypeBinding() {

		ComboBoxBinding binding = (ComboBoxBinding) bindingFactory.createBoundComboBox("extensionType", extTypeListValueHolder);

		ValueModel boxIdVM = formModel.getValueModel("boxId");
		ValueModel extIdVM = formModel.getValueModel("extId");
		ValueModel extTypeVM = formModel.getValueModel("extensionType");

		// relocate the extension when the extension type changes
		extTypeVM.removeValueChangeListener(extensionTypeChangeListener);
		// Removing the listener before adding it means repeated calls to this method still leave
		// only one relocation listener on the extension type.
		extTypeVM.addValueChangeListener(extensionTypeChangeListener);

		// make sure weather is changes the list is always accurate
		boxIdVM.addValueChangeListener(extTypeListValueHolder);
		// The type list depends on the edited position, so changes of box, jack and type all
		// recompute it.
		extIdVM.addValueChangeListener(extTypeListValueHolder);
		extTypeVM.addValueChangeListener(extTypeListValueHolder);

		// Fills the list for the current form state before the combo is first shown.
		extTypeListValueHolder.propertyChange(null);

		binding.setRenderer(new PropertiesListRenderer());

		return binding;
	}

	/**
	 * A unit change relocates the extension, passing only the old box id; a null jack and type
	 * mean those were not changed and are not restored if the move fails.
	 */
	private final PropertyChangeListener unitChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {

			if (!isChangingRows()) {
				relocateExtension((Integer) evt.getOldValue(), null, null);
			}
		}
	};

	private final UnitListValueHolder unitListValueHolder = new UnitListValueHolder(new Object[] {});

	/**
	 * Lists every unit from MIN_BOX to MAX_BOX that hasConfigurableExtensions accepts for the
	 * current type and location, with the regular flag set only for REGULAREXT and the IP flag set
	 * for any location other than LOC_INTERNAL.
	 */
	private class UnitListValueHolder extends ValueHolder implements PropertyChangeListener {
		public UnitListValueHolder(Object value) {
			super(value);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {

			Integer currentBoxId = (Integer) formModel.getValueModel("boxId").getValue();
			ExtensionType extType = (ExtensionType) formModel.getValueModel("extensionType").getValue();
			IPExtensionDetails.Location location = (IPExtensionDetails.Location) formModel.getValueModel("ipExtensionDetails.location").getValue();

			List<Integer> availableUnits = new ArrayList<Integer>();
			for (int boxId = Constants.MIN_BOX; boxId <= Constants.MAX_BOX; boxId++) {
				if (Extension.hasConfigurableExtensions(boxId, extType == ExtensionType.REGULAREXT, location != IPExtensionDetails.Location.LOC_INTERNAL)) {
					availableUnits.add(boxId);
				}
			}

			// as a failsafe since it's currently used, ensure it's in the
			// list
			if (!availableUnits.contains(currentBoxId)) {
				// Example: if only units 1 and 3 qualify while the extension sits on unit 2, the
				// list becomes 1, 3, 2 and, after sorting, 1, 2, 3, so the combo can still show
				// the current value.
				availableUnits.add(currentBoxId);
			}

			Collections.sort(availableUnits);
			setValue(availableUnits);
		}
	}

	public Binding createUnitBinding() {
		ComboBoxBinding binding = (ComboBoxBinding) bindingFactory.createBoundComboBox("boxId", unitListValueHolder);

		ValueModel boxIdVM = formModel.getValueModel("boxId");
		ValueModel extIdVM = formModel.getValueModel("extId");
		ValueModel extTypeVM = formModel.getValueModel("extensionType");
		ValueModel locationVM = formModel.getValueModel("ipExtensionDetails.location");

		// Remove-then-add keeps a single relocation listener on boxId across repeated calls.
		boxIdVM.removeValueChangeListener(unitChangeListener);
		boxIdVM.addValueChangeListener(unitChangeListener);
		// make sure weather is changes the list is always accurate
		boxIdVM.addValueChangeListener(unitListValueHolder);
		extIdVM.addValueChangeListener(unitListValueHolder);
		extTypeVM.addValueChangeListener(unitListValueHolder);
		locationVM.addValueChangeListener(unitListValueHolder);

		unitListValueHolder.propertyChange(null);

		return binding;
	}

	/**
	 * A jack change relocates with the old jack id; a non-null old id is also what makes
	 * relocateExtension pass the chosen jack to the target search.
	 */
	private final PropertyChangeListener jackChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {

			if (!isChangingRows()) {
				relocateExtension(null, (Integer) evt.getOldValue(), null);
			}
		}
	};

	private final JackListValueHolder jackListValueHolder = new JackListValueHolder(new Object[] {});

	/**
	 * Lists the extension ids of the configurable extensions on the current unit, adds the current
	 * jack if it is missing and sorts the result, as the unit list does.
	 */
	private class JackListValueHolder extends ValueHolder implements PropertyChangeListener {
		public JackListValueHolder(Object value) {
			super(value);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			Integer currentBoxId = (Integer) formModel.getValueModel("boxId").getValue();
			Integer currentExtId = (Integer) formModel.getValueModel("extId").getValue();

			List<Integer> availableJacks = new ArrayList<Integer>();
			// Unlike the unit list, this one does not look at the extension type, but the type
			// still triggers a refresh through the listener added in createJackBinding.
			List<Extension> configurableExts = Extension.getConfigurableExtensions(currentBoxId, null, true);

			for (Extension ext : configurableExts) {
				availableJacks.add(ext.getExtId());
			}

			// as a failsafe since it's currently used, ensure it's in the
			// list
			if (!availableJacks.contains(currentExtId)) {
				availableJacks.add(currentExtId);
			}

			Collections.sort(availableJacks);
			setValue(availableJacks);
		}
	}

	public Binding createJackBinding() {
		ComboBoxBinding binding = (ComboBoxBinding) bindingFactory.createBoundComboBox("extId", jackListValueHolder);
		ValueModel boxIdVM = formModel.getValueModel("boxId");
		ValueModel extIdVM = formModel.getValueModel("extId");
		ValueModel extTypeVM = formModel.getValueModel("extensionType");

		extIdVM.removeValueChangeListener(jackChangeListener);
		extIdVM.addValueChangeListener(jackChangeListener);
		boxIdVM.addValueChangeListener(jackListValueHolder);
		extIdVM.addValueChangeListener(jackListValueHolder);
		extTypeVM.addValueChangeListener(jackListValueHolder);

		jackListValueHolder.propertyChange(null);

		binding.setRenderer(new TextValueListRenderer() {
			@Override
			protected String getTextValue(Object value) {
				// Example: jack 7 is shown as E7.
				return "E" + value;
			}
		});

		return binding;
	}

	/**
	 * Restores only the values that were passed as non-null; the voicemail box and id move
	 * together with the extension's box and jack. Used when no target is found, when the move
	 * throws and when the dialog is cancelled.
	 */
	private void resetExtLocation(Integer oldBoxId, Integer oldExtId, ExtensionType oldExtType) {
		ValueModel boxIdVM = formModel.getValueModel("boxId");
		ValueModel extIdVM = formModel.getValueModel("extId");
		ValueModel extTypeVM = formModel.getValueModel("extensionType");
		ValueModel voicemailBoxIdVM = formModel.getValueModel("voicemail.boxId");
		ValueModel voicemailIdVM = formModel.getValueModel("voicemail.vmId");

		if (oldBoxId != null) {
			boxIdVM.setValue(oldBoxId);
			voicemailBoxIdVM.setValue(oldBoxId);
		}
		if (oldExtId != null) {
			extIdVM.setValue(oldExtId);
			voicemailIdVM.setValue(oldExtId);
		}
		if (oldExtType != null) {
			extTypeVM.setValue(oldExtType);
		}
	}

	private void relocateExtension(Integer oldBoxId, Integer oldExtId, ExtensionType oldExtType) {

		// Setting form values during a move fires the unit, jack and type listeners again; this
		// guard turns those nested calls into no-ops.
		if (isMovingExtension()) {
			return; // dont allow this to be invoked recursively just
			// return
		}

		setMovingExtension(true);

		ValueModel boxIdVM = formModel.getValueModel("boxId");
		ValueModel extIdVM = formModel.getValueModel("extId");
		ValueModel extTypeVM = formModel.getValueModel("extensionType");
		ValueModel voicemailBoxIdVM = formModel.getValueModel("voicemail.boxId");
		ValueModel voicemailIdVM = formModel.getValueModel("voicemail.vmId");

		final Integer newBoxId = (Integer) boxIdVM.getValue();
		// newExtId is null unless the jack itself changed, so for unit or type changes the search
		// gets no position.
		final Integer newExtId = oldExtId == null ? null : (Integer) extIdVM.getValue();
		final ExtensionType newExtType = (ExtensionType) extTypeVM.getValue();

		logger.info("Attempting to find a disabled extension for Unit: " + newBoxId + ", Position: " + newExtId + ", Type: " + newExtType);

		// find next best extension depending on target box, ext, type
		// if the find return null then abort by reseting user's selection
		final Extension target = Extension.findNextExtensionToAdd(newBoxId, newExtId, newExtType);
		// When no target is found, the user's change is undone and the flag is cleared right away,
		// since no dialog will run.
		if (target == null) {
			resetExtLocation(oldBoxId, oldExtId, oldExtType);
			setMovingExtension(false);
			return;
		}

		// The source is the old value where one was passed, otherwise the current value, which did
		// not change. Example: a unit change from 1 to 2 gives source box 1 with the current jack
		// and type, and target box 2.
		final Integer sourceBoxId = oldBoxId == null ? (Integer) boxIdVM.getValue() : oldBoxId;
		final Integer sourceExtId = oldExtId == null ? (Integer) extIdVM.getValue() : oldExtId;
		final ExtensionType sourceExtType = oldExtType == null ? (ExtensionType) extTypeVM.getValue() : oldExtType;

		final Integer targetBoxId = target.getBoxId();
		final Integer targetExtId = target.getExtId();
		// The target type comes from the form, that is the type the user picked, not from the
		// found extension.
		final ExtensionType targetExtType = (ExtensionType) extTypeVM.getValue();

		// The found slot is the current one, so there is nothing to move.
		if (targetBoxId == sourceBoxId && targetExtId == sourceExtId && targetExtType == sourceExtType) {
			logger.warn("Target extension matched source extsion so do nothing");
			setMovingExtension(false);
			return;
		}

		logger.info("Attempting to move extension to " + target);

		// Runs inside the progress dialog; movingExtension stays true until the end of run or a
		// cancel, which keeps the field listeners from starting a second move meanwhile.
		Runnable moveExtensionRunnable = new Runnable() {

			@Override
			public void run() {
				try {

					ApplicationContext context = Application.instance().getApplicationContext();
					final ExtensionPageLoader loader = (ExtensionPageLoader) context.getBean("extensionLoader");

					// default details for the target extension
					loader.defaultDetail(target);

					// set the source box/pos/type into the target to give back
					// the original position and preserve settings
					target.setBoxId(sourceBoxId);
					// The found extension takes the source position (it was defaulted just above),
					// while the edited extension moves to the target position, so the two swap
					// places.
					target.setExtId(sourceExtId);
					target.setExtensionType(sourceExtType);
					target.getVoicemail().setBoxId(sourceBoxId);
					target.getVoicemail().setVmId(sourceExtId);

					// move the form extension to the target location
					boxIdVM.setValue(targetBoxId);
					// These writes fire the box, jack and type listeners, which return early
					// because movingExtension is set.
					extIdVM.setValue(targetExtId);
					extTypeVM.setValue(targetExtType);
					voicemailBoxIdVM.setValue(targetBoxId);
					voicemailIdVM.setValue(targetExtId);

					// re-select the MWI extension
					LightExtension oldMwiExt = new LightExtension(sourceExtId, sourceBoxId, Extension.TO_STRING);
					LightExtension newMwiExt = new LightExtension(targetExtId, targetBoxId, Extension.TO_STRING);
					List<LightExtension> selecteMwiExts = (List<LightExtension>) formModel.getValueModel("voicemail.messageLightExtensions.extensions").getValue();
					selecteMwiExts.remove(oldMwiExt);
					// The message-light list is changed in place, replacing the entry for the old
					// position with one for the new position.
					selecteMwiExts.add(newMwiExt);

					// update active call cascade
					final CallCascadeManager callCascadeManager = CallCascadeManager.getInstance();
					// Example keys: box 2, position 5 gives LEXT_BOX2_POS5, LVM_BOX2_POS5 and
					// QUEUE-EXT_BOX2_POS5.
					final String oldLextKey = "LEXT_BOX" + sourceBoxId + "_POS" + sourceExtId;
					final String oldLvmKey = "LVM_BOX" + sourceBoxId + "_POS" + sourceExtId;
					final String oldQExtKey = "QUEUE-EXT_BOX" + sourceBoxId + "_POS" + sourceExtId;
					final String newLextKey = "LEXT_BOX" + targetBoxId + "_POS" + targetExtId;
					final String newLvmKey = "LVM_BOX" + targetBoxId + "_POS" + targetExtId;
					final String newQExtKey = "QUEUE-EXT_BOX" + targetBoxId + "_POS" + targetExtId;

					// The new keys are activated and labelled with the form's displayValue before
					// handlers are pointed at them.
					callCascadeManager.setActive(newLextKey, true);
					callCascadeManager.setActive(newLvmKey, true);
					callCascadeManager.setActive(newQExtKey, true);
					callCascadeManager.setDisplayValue(newLextKey, (String) formModel.getValueModel("displayValue").getValue());
					callCascadeManager.setDisplayValue(newLvmKey, (String) formModel.getValueModel("displayValue").getValue());
					callCascadeManager.setDisplayValue(newQExtKey, (String) formModel.getValueModel("displayValue").getValue());

					for (CallHandlingOptions.Mode mode : CallHandlingOptions.Mode.values()) {
						for (CallHandlingOptions.CallHandlingTab tab : CallHandlingOptions.CallHandlingTab.values()) {
							int index = 0;

							// Walks the handlers of each mode and tab from index 0 until
							// hasValueModel reports no property; for example, if handlers[0] and
							// handlers[1] exist, it visits those two and stops at index 2.
							for (String prop = "callHandlingOptions.modes[" + mode + "].tabs[" + tab + "].handlers[" + index + "]"; formModel.hasValueModel(prop); prop = "callHandlingOptions.modes[" + mode + "].tabs[" + tab + "].handlers[" + index
									+ "]") {

								final ValueModel actionVM = formModel.getValueModel(prop);

								// Every visited handler must hold a non-null item, since getkey is
								// called on it directly.
								CallCascadeItem item = (CallCascadeItem) actionVM.getValue();

								String currentKey = item.getkey();

								// Each handler that points at an old key is switched to the item
								// for the matching new key; handlers pointing elsewhere are kept.
								if (oldLextKey.equals(currentKey)) {
									actionVM.setValue(callCascadeManager.findItemForKey(newLextKey));
								}
								else if (oldLvmKey.equals(currentKey)) {
									actionVM.setValue(callCascadeManager.findItemForKey(newLvmKey));
								}
								else if(oldQExtKey.equals(currentKey)){
									actionVM.setValue(callCascadeManager.findItemForKey(newQExtKey));
								}

								index++;
							}
						}
					}

					// Old keys are deactivated only after every handler has been re-pointed.
					callCascadeManager.setActive(oldLextKey, false);
					callCascadeManager.setActive(oldLvmKey, false);
					callCascadeManager.setActive(oldQExtKey, false);
					// Commit writes the form values into the form object before addChange reads
					// getFormObject.
					formModel.commit();

					// build change for detail to save target ext
					addChange((Extension) formModel.getFormObject());

					// build change for the previously disabled ext
					addChange(target);

					// get side effect search values for the source and target positions
					final LocalVMActivationTypeChange localVMSideffect = new LocalVMActivationTypeChange();
					Map<String, Integer> sourceContext;
					List<String> sourceValues;

					// The source and target contexts use the same keys and the same activation
					// type, so their search value lists line up index by index.
					sourceContext = new HashMap<String, Integer>();
					sourceContext.put("/db/localExt/box", sourceBoxId);
					sourceContext.put("/db/localVM/box", sourceBoxId);
					sourceContext.put("/db/localExt", sourceExtId);
					sourceContext.put("/db/localVM", sourceExtId);

					localVMSideffect.updateSearchStrings(sourceContext, ActivationType.LEXT_DISABLED_VMTYPE_DISABLED);
					sourceValues = Arrays.asList(localVMSideffect.getSearchValues(sourceContext));

					Map<String, Integer> targetContext = new HashMap<String, Integer>();
					targetContext.put("/db/localExt/box", targetBoxId);
					targetContext.put("/db/localVM/box", targetBoxId);
					targetContext.put("/db/localExt", targetExtId);
					targetContext.put("/db/localVM", targetExtId);

					localVMSideffect.updateSearchStrings(targetContext, ActivationType.LEXT_DISABLED_VMTYPE_DISABLED);
					List<String> targetValues = Arrays.asList(localVMSideffect.getSearchValues(targetContext));

					DataManager dataManager = getDataManager();

					// For each reset action, the entries are read from the search path built from
					// the source context.
					for (ResetAction resetAction : localVMSideffect.getResetActions()) {

						String path = resetAction.getSearchPath(sourceContext);

						DataBunch bunch = new DataBunch(path, true);
						dataManager.get(bunch);

						for (Iterator<DataEntry> iter = bunch.getEntries().iterator(); iter.hasNext();) {

							DataEntry entry = iter.next();
							String value = entry.getValue();
							// Example: if the source values are [a, b] and the target values are
							// [c, d], an entry holding b is rewritten to d.
							int index = sourceValues.indexOf(value);
							if (index != -1) {
								String newValue = targetValues.get(index);
								logger.info("Updating path " + entry.getPath() + " = " + value + " > " + newValue);
								entry.setValue(newValue);
							} else {
								// Entries that match no source value are dropped from the bunch,
								// so only rewritten entries are written back.
								iter.remove();
							}
						}

						// Nothing is written for an action that has no matching entries.
						if (bunch.hasEntries()) {
							dataManager.set(bunch);
						}
					}

					// The form is saved only when the active page component is an
					// AbstractLoadableView.
					PageComponent activeComponent = Application.instance().getActiveWindow().getPage().getActiveComponent();
					if (activeComponent instanceof AbstractLoadableView) {
						((AbstractLoadableView) activeComponent).saveForm();
					}

					// reset the local voicemail at old position
					if (getCommunicationManager().isSystem()) {
						// The old mailbox is reset only when isSystem is true.
						VoicemailManagerResetMailboxesCommand.resetMailbox(dataManager, true, "local", sourceExtId, sourceBoxId);
					}
				} catch (Exception e) {
					logger.error("Could not move the extension", e);
					// On any failure the user's box, jack or type selection is restored from the
					// old values.
					resetExtLocation(oldBoxId, oldExtId, oldExtType);
				}
				// Runs after both success and failure, so the type, unit and jack lists always
				// reflect the final position before the guard flag is cleared.
				extTypeListValueHolder.propertyChange(null);
				unitListValueHolder.propertyChange(null);
				jackListValueHolder.propertyChange(null);
				setMovingExtension(false);
			}
		};

		// Cancelling restores the previous selection and clears the flag before the dialog closes.
		ApplicationDialog progressDialog = new GenericStartableProgressDialog(null, "MoveExtensionDialog.title", "MoveExtensionDialog.info", moveExtensionRunnable) {
			protected void onCancel() {
				resetExtLocation(oldBoxId, oldExtId, oldExtType);
				setMovingExtension(false);
				super.onCancel();
			}
		};

		AWTEventThreadHelper.showDialogLater(progressDialog);
	}

	private DataManager getDataManager() {
		return getCommunicationManager().getDataManager();
	}

	private CommunicationManager getCommunicationManager() {
		// The communication manager bean is fetched from the application context on every call;
		// nothing is cached.
		return (CommunicationManager) getApplicationContext().getBean("communicationManager");
	}

	private ApplicationContext getApplicationContext() {
		return Application.instance().getApplicationContext();
	}

	/**
	 * Builds one detail change at the model's change set index, carrying the extension together
	 * with its voicemail and call handling options, and appends it to the provider's detail
	 * changes.
	 */
	protected void addChange(Extension model) {
		int index = model.getChangeSetProviderIndex();
		final ChangeModel extensionChangeModel = new ChangeModel(index);
		extensionChangeModel.setModel(model);

		extensionChangeModel.addField("extension");
		extensionChangeModel.addField("voicemail", model.getVoicemail());
		extensionChangeModel.addField("callHandlingOptions", model.getCallHandlingOptions());

		changeSetProvider.getDetailChanges().add(extensionChangeModel);
	}

	/**
	 * Default the line apperance for a single extension while in the context of
	 * being configured (eg editing a position)
	 * 
	 * @throws TSDataAccessException
	 */
	@SuppressWarnings("static-access")
	public static void defaultLineAppearance(CommunicationManager communicationManager, Extension ext) throws TSDataAccessException {
		// Unboxes the extension's ids into the int overload, so the extension and its IP details
		// must be non-null.
		defaultLineAppearance(communicationManager, ext.getPhoneModel(), ext.getIpExtensionDetails().getLocation(), ext.getExtId(), ext.getBoxId());
	}

	/**
	 * Default the line apperances for the passed parameters
	 */
	@SuppressWarnings("static-access")
	public static void defaultLineAppearance(CommunicationManager communicationManager, PhoneModelEnum phoneModel, IPExtensionDetails.Location location, int extId, int boxId) throws TSDataAccessException {
		// if the model does not support line appearance then nothing to do
		if (phoneModel.isHasLineApperance()) {

			// construct values that should be set
			LineAppearanceFormProperties laProperties = new LineAppearanceFormProperties(phoneModel, location);
			// Every default key is written, overwriting whatever is stored; a model without line
			// appearance writes nothing. Example: defaults [X, LA_NONE] for ext 5 on box 2 write X
			// to key 1 and an empty string to key 2.
			List<String> defaultKeys = laProperties.getDefaults();

			for (int i = 0; i < defaultKeys.size(); i++) {
				// build the path of the line appearance key
				Object[] pathArgs = { extId, boxId, i + 1 };
				String path = LA_KEY_PATH.format(pathArgs);

				String value = defaultKeys.get(i);
				if ("LA_NONE".equals(value)) {
					value = "";
				}

				// set the default value
				communicationManager.getDataManager().set(path, value);
			}
		}
	}

	/**
	 * Default the line apperances for the passed parameters only for keys that
	 * have LA_KEY_GROUPPAGE assigned
	 */
	@SuppressWarnings("static-access")
	public static void defaultGroupPageLineAppearance(CommunicationManager communicationManager, PhoneModelEnum phoneModel, final IPExtensionDetails.Location location, int extId, int boxId) throws TSDataAccessException {
		// if the model does not support line appearance then nothing to do
		if (phoneModel.isHasLineApperance()) {

			// construct values that should be set
			LineAppearanceFormProperties laProperties = new LineAppearanceFormProperties(phoneModel, location);
			// Same defaults as defaultLineAppearance, but only keys that currently hold group page
			// are overwritten.
			List<String> defaultKeys = laProperties.getDefaults();
			LineAppearanceResourceAccessType type = LineAppearanceResourceAccessType.getInstance();

			for (int i = 0; i < defaultKeys.size(); i++) {
				// build the path of the line appearance key and read its current value
				Object[] pathArgs = { extId, boxId, i + 1 };
				String path = LA_KEY_PATH.format(pathArgs);
				String dbValue = communicationManager.getDataManager().get(path);
				// Each key's stored value is read and translated first, so the group page check is
				// made on the stored value, not on the default.
				LineAppearanceResource resource = type.translateValueForModel(path, dbValue);

				// only default the keys assigned to group page
				if (resource.hasKey(LaKey.LA_KEY_GROUPPAGE)) {
					// Example: with four keys where only key 3 holds group page, only key 3 is
					// set, to the default at list index 2.
					String value = defaultKeys.get(i);
					if ("LA_NONE".equals(value)) {
						value = "";
					}

					// set the default value
					communicationManager.getDataManager().set(path, value);
				}
			}
		}
	}
}
