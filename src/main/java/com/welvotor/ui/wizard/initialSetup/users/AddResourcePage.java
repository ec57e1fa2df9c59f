/*
 * Creates or edits a resource extension, either fax or other, in the initial setup wizard, using a
 * LocalExt as the form object. onAboutToShow loads an existing extension from the wizard context
 * under "EDIT_EXT_KEY" and locks the jack choice, or else starts from a fresh LocalExt with
 * default values. onNext commits the form and, only when adding, copies the entered data onto a
 * real extension: either the jack picked in the combo or the next free local extension. It then
 * marks that extension as an active resource and points every call-cascade action at hang-up. A
 * fax extension is stored under FAX_EXT_KEY, and ResourceTypeFilter reads that key to stop FAX
 * from being offered again.
 */
package com.welvotor.ui.wizard.initialSetup.users;

import com.welvotor.model.AnsweredCallCascadeMode;
import com.welvotor.model.CallCascadeAction;
import com.welvotor.model.CallCascadeMode;
import com.welvotor.model.CallHandlingTarget;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.ExtLocation;
import com.welvotor.model.ExtensionType;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PhoneModel;
import com.welvotor.model.PhoneType;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;
import com.welvotor.ui.component.filter.MACAddressTextComponentFilter;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.DialPlanNumberConstraint;
import com.welvotor.ui.constraints.MACAddressConstraint;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.UniqueDialPlanNumberConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.localExts.command.SelectMacAddressCommand;
import com.welvotor.ui.view.localExts.constraint.HandsetNotRequiredConstraint;
import com.welvotor.ui.view.localExts.constraint.MacNotRequiredConstraint;
import com.welvotor.ui.view.localExts.constraint.UniqueMacAddressConstraint;
import com.welvotor.ui.view.localExts.filter.ExtensionTypeFilter;
import com.welvotor.ui.view.localExts.filter.HandsetIdFilter;
import com.welvotor.ui.view.localExts.filter.PhoneModelFilter;
import com.welvotor.ui.view.localExts.filter.PhoneTypeFilter;
import com.welvotor.ui.view.localExts.listener.ExtensionTypeListener;
import com.welvotor.ui.view.localExts.listener.PhoneModelListener;
import com.welvotor.ui.view.localExts.listener.PhoneTypeListener;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class AddResourcePage extends PhoenixWizardPage {

	/**
	 * Wizard context key for the extension set up as fax; while it holds a value,
	 * ResourceTypeFilter rejects FAX.
	 */
	public static final String FAX_EXT_KEY = "FAX_EXT_KEY";
	
	/**
	 * Source of the jacks listed in the target combo, of the next free extension and of default
	 * dial plan numbers.
	 */
	private final ConfigurationDb db;
	
	/**
	 * True when the page opened without an extension to edit; onNext copies data onto an extension
	 * only in this case.
	 */
	private boolean addingExt = true;
	
	public AddResourcePage(ConfigurationDb db) {
		super("AddResourcePage");
		this.db = db;
		// The page starts out skipped and appears only after some other page calls
		// setSkipPage(false) on it.
		setSkipPage(true);
	}

	@Override
	public void onAboutToShow() {
		Object ext = getWizardContextValue("EDIT_EXT_KEY");
		if (ext != null && ext instanceof LocalExt) {
			// Edit mode: the existing extension becomes both the form object and its own target
			// jack, and the jack combo is disabled so the jack cannot change.
			getFormModel().setFormObject(ext);
			getFormModel().getValueModel("targetExtension").setValue(ext);
			getFormModel().getFieldMetadata("targetExtension").setEnabled(false);
			addingExt = false;
		} else {
			// Add mode: a blank LocalExt, no jack chosen and the combo enabled; updateFormModel
			// then fills in the defaults.
			getFormModel().setFormObject(new LocalExt());
			getFormModel().getValueModel("targetExtension").setValue(null);
			getFormModel().getFieldMetadata("targetExtension").setEnabled(true);
			updateFormModel();
			addingExt = true;
		}
	}

	@Override
	public void onAboutToClose() {
		setPreviousPage(null);
		setNextPage(null);
	}
	
	@Override
	public void onPrevious() {
		// Going back marks the page skipped again.
		setSkipPage(true);
	}
	
	@Override
	public void onNext() {
		((PhoenixWizardPage)getWizard().getPage("InitialAddResourcePage")).setSkipPage(true);
		setSkipPage(true);
		// Commit writes the bound field values into the form object before it is read below.
		super.commit();
		
		if (addingExt) {
			// The form object only gathers input; its values are copied onto the model extension
			// chosen below.
			LocalExt localExt = (LocalExt) getFormModel().getFormObject();
			PhoneModel phoneModel = localExt.getPhoneModel();
			
			LocalExt ext;
			// A regular extension uses the jack chosen in the combo. Any other type takes the next
			// free local extension. Either value may be null if none is available, and nothing is
			// then set up.
			if (phoneModel.getExtensionType() == ExtensionType.REGULAREXT)
				ext = (LocalExt)getFormModel().getValueModel("targetExtension").getValue();
			else
				ext = ModelHelper.findNextAvailableLocalExt(db, null, null, false);
			
			if (ext != null) {
			// Defaults are applied first so that the fields copied afterwards replace them.
			ext.applyDefaults();
			ext.setResource(true);
			ext.setActive(true);
			ext.getVoicemail().setActive(false);
			// The voicemail label joins the names with a space; first name "Front" and last name
			// "Desk" give "Front Desk".
			ext.getVoicemail().setLabel(localExt.getFirstName() + " " + localExt.getLastName());
			ext.setDisplayName(localExt.getDisplayName());
			ext.setFirstName(localExt.getFirstName());
			ext.setLastName(localExt.getLastName());
			ext.setPhoneModel(localExt.getPhoneModel());
			ext.setHandsetId(localExt.getHandsetId());
			ext.setMacAddress(localExt.getMacAddress());
			ext.setLocation(ExtLocation.LOC_INTERNAL);
			
			// A single HUP target instance is shared by every action in every mode of the busy,
			// no-answer, answered and DND cascades.
			CallHandlingTarget hupTarget = new CallHandlingTarget(CallHandlingTargetType.HUP, CallHandlingTargetType.HUP);
			for (CallCascadeMode mode : ext.getBusy().getMode())
				for (CallCascadeAction action : mode.getCallHandling())
					action.setAction(hupTarget);
			for (CallCascadeMode mode : ext.getNoAnswer().getMode())
				for (CallCascadeAction action : mode.getCallHandling())
					action.setAction(hupTarget);
			for (AnsweredCallCascadeMode mode : ext.getAnswered().getMode())
				for (CallCascadeAction action : mode.getCallHandling())
					action.setAction(hupTarget);
			for (CallCascadeMode mode : ext.getDnd().getMode())
				for (CallCascadeAction action : mode.getCallHandling())
					action.setAction(hupTarget);

			// The value is compared by identity with the enum constant, and the key is written
			// only when an extension was actually found.
			if (getFormModel().getValueModel("resourceType").getValue() == UserResourceType.FAX)
				setWizardContextValue(FAX_EXT_KEY, ext);
			}
		}
		
		// The form is reset to a blank LocalExt with defaults, so the next visit starts empty.
		getForm().setFormObject(new LocalExt());
		updateFormModel();
	}

	@Override
	public void onFinish() {
	}
	
	@Override
	protected ValidatingFormModel createFormModel() {
		// The form model wraps a LocalExt under the id "UsersPage"; targetExtension, which holds
		// the chosen jack, and resourceType are extra value models that are not LocalExt
		// properties.
		ValidatingFormModel formModel = FormModelHelper.createFormModel(
				new LocalExt(), "UsersPage");
		
		FormHelper.addValueModelToFormModel(formModel, "targetExtension");
		FormHelper.addValueModelToFormModel(formModel, "resourceType", UserResourceType.class);
		
		return formModel;
	}
	
	@Override
	protected Form createForm() {
		return new AddResourceForm(getFormModel());
	}

	/**
	 * Sets up listeners, disable rules, input filters and validations in the constructor, before
	 * createFormControl binds any components.
	 */
	private class AddResourceForm extends PhoenixForm {

		public AddResourceForm(HierarchicalFormModel formModel) {
			super(formModel);
			// The extensionType and phoneType value models are created before the three listeners
			// are initialised on the form model.
			FormHelper.addValueModelToFormModel(getFormModel(), "extensionType");
			FormHelper.addValueModelToFormModel(getFormModel(), "phoneType");
			ExtensionTypeListener.initialize(getFormModel());
			PhoneTypeListener.initialize(getFormModel());
			PhoneModelListener.initialize(getFormModel());

			// MAC and handset fields are disabled while their constraints hold; phoneModel is
			// disabled when phoneType is REGULAR or IPOTHER.
			addDisableRule("macAddress", new MacNotRequiredConstraint());
			addDisableRule("handsetId", new HandsetNotRequiredConstraint());
			addDisableRule("phoneModel", "phoneType",
					PhoneType.PHONE_TYPE_REGULAR);
			addDisableRule("phoneModel", "phoneType",
					PhoneType.PHONE_TYPE_IPOTHER);

			// displayName carries the dial plan number: typing is limited to values 0 to 99999,
			// and it must be a valid and unique LEXT number.
			addComponentFilter("displayName",
					new LimitedValueNumberTextComponentFilter(0, 99999));
			addComponentFilter("macAddress", new MACAddressTextComponentFilter());

			// A MAC address must be well formed and unique, and handsetId must not be empty.
			addValidation(new MACAddressConstraint("macAddress"));
			addValidation(new UniqueMacAddressConstraint());
			addValidation(new NotEmptyConstraint("handsetId"));
			addValidation(new DialPlanNumberConstraint("displayName",
					DialPlanNumberType.LEXT));
			addValidation(new UniqueDialPlanNumberConstraint("displayName",
					DialPlanNumberType.LEXT));
		}

		@Override
		protected JComponent createFormControl() {
			ComponentFactory componentFactory = getComponentFactory();
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);

			// The intro label's message key is the form id plus ".intro".
			builder.add(componentFactory.createLabel(getId() + ".intro"), "spanx");
			builder.row();
			
			Map<String, Object> context = new HashMap<String, Object>();

			// Resource type combo: offers FAX and OTHER through ResourceTypeFilter and does not
			// allow a selection the filter rejects.
			context.put("selectableItems", UserResourceType.values());
			context.put("filter",new ResourceTypeFilter());
			context.put("renderer", new TranslatedListRenderer());
			context.put("ALLOW_INVALID_SELECTIONS_KEY",
							false);
			Binding binding = bindingFactory.createBinding(JComboBox.class,
					"resourceType", context);

			builder.add(binding, "sgx1");
			builder.row();
			
			// With hidemode 3, hidden components take up no layout space.
			builder.add("firstName", "sgx 1, hidemode 3");
			builder.row();
			
			builder.add("displayName", "sgx 1, hidemode 3");
			builder.row();

			context = new HashMap<String, Object>();

			context.put(
					"selectableItems",
					ExtensionType.values());
			context.put(
					"filter",
					new ExtensionTypeFilter(getFormModel()));
			context.put(
					"renderer",
					new TranslatedListRenderer());
			binding = bindingFactory.createBinding(JComboBox.class,
					"extensionType", context);

			builder.add(binding, "sgx1");
			builder.row();

			// Add PhoneType ComboBox
			context = new HashMap<String, Object>();
			context.put("selectableItems", PhoneType.values());
			context.put("filter", new PhoneTypeFilter(getFormModel()));
			context.put("renderer", new TranslatedListRenderer());

			binding = bindingFactory.createBinding(JComboBox.class, "phoneType", context);
			builder.add(binding, "sgx 1, split 3, hidemode 3");

			context = new HashMap<String, Object>();
			context.put("selectableItems", PhoneModel.values());
			context.put("filter", new PhoneModelFilter(getFormModel()));
			context.put("renderer", new TranslatedListRenderer());

			binding = bindingFactory.createBinding(JComboBox.class, "phoneModel", context);
			builder.addSingle(binding, "sgx 1, hidemode 3");

			context = new HashMap<String, Object>();
			// Slot 0 holds null, which is shown as HANDSET_ID_NOT_CONFIGURED; slots 1 to 8 hold
			// handset ids 1 to 8.
			Integer[] handsetIds = new Integer[9];
			handsetIds[0] = null;
			for (int i = 1; i < handsetIds.length; i++)
				handsetIds[i] = i;

			context.put("selectableItems",	handsetIds);
			context.put("filter", new HandsetIdFilter(getFormModel()));
			context.put("renderer",
					new TranslatedListRenderer("HANDSET_ID_NOT_CONFIGURED"));
			binding = bindingFactory.createBinding(JComboBox.class, "handsetId", context);
			JComponent comp = builder.addSingle(binding, "hidemode 3");
			// The handset combo is hidden, not just disabled, while HandsetNotRequiredConstraint
			// holds.
			addHideRule(new HandsetNotRequiredConstraint(), comp);

			binding = bindingFactory.createBinding("macAddress");
			// Adds the label and the field; both are hidden for a regular extension.
			JComponent[] comps = builder.add(binding, "right, newline, hidemode 3",
					"sgx 1, split 2, hidemode 3");
			addHideRule("extensionType", ExtensionType.REGULAREXT, comps);

			// Attach command button to select MAC Address
			AbstractCommand selectMacCmd = new SelectMacAddressCommand(getFormModel());
			// The select-MAC button is hidden for a regular extension and disabled when no MAC is
			// required.
			getCommandConfigurer().configure(selectMacCmd);

			JComponent selectMacComp = selectMacCmd.createButton();
			addHideRule("extensionType", ExtensionType.REGULAREXT, selectMacComp);
			addDisableRule(new MacNotRequiredConstraint(), selectMacComp);
			builder.add(selectMacComp, "wmin button, hidemode 3");

			context = new HashMap<String, Object>();

			context.put(
					"selectableItems",
					db.getAllLocalExts());
			context.put(
					"filter",
					new AvailableAnalogExtFilter(getFormModel()));
			context.put(
					"ALLOW_INVALID_SELECTIONS_KEY",
					false);
			context.put("renderer", new JackRenderer());
			binding = getBindingFactory().createBinding(JComboBox.class, "targetExtension", context);

			comps = builder.add(binding, "right, newline, hidemode 3", "sgx 1, hidemode 3");
			// The jack combo is hidden for IP extensions, and onNext reads the chosen jack only
			// for regular extensions.
			addHideRule("extensionType", ExtensionType.IPEXT, comps);

			return builder.getForm();
		}
	}
	
	/**
	 * Observers are told to refilter whenever the form object is replaced; FAX passes only while
	 * no fax extension is stored in the wizard context.
	 */
	private class ResourceTypeFilter extends Observable implements Constraint, PropertyChangeListener {

		public ResourceTypeFilter() {
			getFormModel().getFormObjectHolder().addValueChangeListener(this);
		}
		
		@Override
		public boolean test(Object argument) {
			if (argument == UserResourceType.FAX)
				return getWizardContextValue(FAX_EXT_KEY) == null;
			else
				return true;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			setChanged();
			notifyObservers();
		}
		
	}

	/**
	 * When auto-assign is on, displayName gets the default dial plan number for the current form
	 * object; active and phoneModel REGULARPHONE are set in all cases.
	 */
	private void updateFormModel() {
		FormModel formModel = getFormModel();
		
		if (isAutoAssign()) {
			LocalExt lext = (LocalExt) formModel.getFormObject();
			String number = ModelHelper.findDefaultDialPlanNumber(db, lext);
			formModel.getValueModel("displayName").setValue(number);
		}
		
		formModel.getValueModel("active").setValue(true);
		formModel.getValueModel("phoneModel").setValue(PhoneModel.REGULARPHONE);
	}
	
	public boolean isAutoAssign() {
		// Reads a Boolean from the wizard context; if no value is stored, auto-assign counts as
		// on.
		Object obj = getWizardContextValue("AUTO_ASSIGN_DIAL_NUMBER_KEY");
		if (obj != null)
			return (Boolean)obj;
		else
			return true;
	}

}
