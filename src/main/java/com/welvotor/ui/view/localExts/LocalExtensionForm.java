/*
 * Builds the detail editor for one local extension on a child page form model of the given parent.
 * The constructor first puts extra value models into that form model: liveSystem taken from the
 * root model, plus extensionType and phoneType. It then initializes the listeners and registers
 * disable rules, input filters and validations, all keyed by property name. createFormControl
 * stacks four sections: details, analog settings, IP settings and call handling. extensionType
 * decides whether the analog or the IP section is shown, and rules on phoneModel, phoneType,
 * location and registered hide or disable single controls inside the IP section.
 */
package com.welvotor.ui.view.localExts;

import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.ExtLocation;
import com.welvotor.model.ExtensionType;
import com.welvotor.model.PhoneModel;
import com.welvotor.model.PhoneType;
import com.welvotor.model.TimeZoneLibrary;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;
import com.welvotor.ui.component.filter.MACAddressTextComponentFilter;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.MACAddressConstraint;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.constraints.PropertyNotEqualsConstraint;
import com.welvotor.ui.constraints.RestrictedDialPlanNumberConstraint;
import com.welvotor.ui.constraints.UniqueDialPlanNumberConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.form.callCascade.CallCascadeModeForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.localExts.command.AdditionalSettingsCommand;
import com.welvotor.ui.view.localExts.command.SelectMacAddressCommand;
import com.welvotor.ui.view.localExts.constraint.HandsetNotRequiredConstraint;
import com.welvotor.ui.view.localExts.constraint.HasLineApperanceConstraint;
import com.welvotor.ui.view.localExts.constraint.HotLineAccessEnabledConstraint;
import com.welvotor.ui.view.localExts.constraint.MacNotRequiredConstraint;
import com.welvotor.ui.view.localExts.constraint.UniqueMacAddressConstraint;
import com.welvotor.ui.view.localExts.filter.ExtensionTypeFilter;
import com.welvotor.ui.view.localExts.filter.HandsetIdFilter;
import com.welvotor.ui.view.localExts.filter.LocationFilter;
import com.welvotor.ui.view.localExts.filter.PhoneModelFilter;
import com.welvotor.ui.view.localExts.filter.PhoneTypeFilter;
import com.welvotor.ui.view.localExts.filter.SlotFilter;
import com.welvotor.ui.view.localExts.filter.UnitFilter;
import com.welvotor.ui.view.localExts.lineAppearance.EditLineAppearanceCommand;
import com.welvotor.ui.view.localExts.listener.ExtensionTypeListener;
import com.welvotor.ui.view.localExts.listener.LocationListener;
import com.welvotor.ui.view.localExts.listener.PhoneModelListener;
import com.welvotor.ui.view.localExts.listener.PhoneTypeListener;
import com.welvotor.ui.view.localExts.listener.UnitOrSlotListener;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class LocalExtensionForm extends PhoenixForm {
	/**
	 * Names of the two value models the constructor adds to the form model; combo box bindings and
	 * disable and hide rules refer to them by these names.
	 */
	public static final String EXT_TYPE_PROP = "extensionType";
	public static final String PHONE_TYPE_PROP = "phoneType";

	public LocalExtensionForm(HierarchicalFormModel parentFormModel) {
		// The child page form model takes the parent's id as its page name, and every later
		// getFormModel() call in this class refers to it.
		super(FormModelHelper.createChildPageFormModel(parentFormModel, parentFormModel.getId()));

		// child holder for root.liveSystem is declared parent FormModel's object
		FormModel rootFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		FormHelper.addValueModelFromFormModel(getFormModel(), rootFormModel, "liveSystem");
		
		// These value models are added before the listeners and filters below are built, so those
		// components find them in the form model.
		FormHelper.addValueModelToFormModel(getFormModel(), EXT_TYPE_PROP);
		FormHelper.addValueModelToFormModel(getFormModel(), PHONE_TYPE_PROP);

		// The returned value model is thrown away; the call only makes the form model obtain a
		// hotLineAction value model.
		getFormModel().getValueModel("hotLineAction");
		
		// Runs after the value models above exist and before any rule or validation is registered.
		ExtensionTypeListener.initialize(getFormModel());
		PhoneTypeListener.initialize(getFormModel());
		PhoneModelListener.initialize(getFormModel());
		UnitOrSlotListener.initialize(getFormModel());
		LocationListener.initialize(getFormModel());
		
		// timeZone has three disable rules: extension type REGULAREXT, location LOC_BOTH and
		// location LOC_INTERNAL. phoneModel has two, one for each phone type that has no model
		// choice here.
		addDisableRule("timeZone", EXT_TYPE_PROP, ExtensionType.REGULAREXT);
		addDisableRule("macAddress", new MacNotRequiredConstraint());
		addDisableRule("handsetId", new HandsetNotRequiredConstraint());
		addDisableRule("phoneModel", PHONE_TYPE_PROP, PhoneType.PHONE_TYPE_REGULAR);
		addDisableRule("phoneModel", PHONE_TYPE_PROP, PhoneType.PHONE_TYPE_IPOTHER);
		addDisableRule("location", "externalEnabled", false);
		addDisableRule("timeZone", "location", ExtLocation.LOC_BOTH);
		addDisableRule("timeZone", "location", ExtLocation.LOC_INTERNAL);

		// displayName takes only numbers from 0 to 99999, so 100000 is rejected as typed;
		// firstName and lastName use a filter with a bound of 24.
		addComponentFilter("displayName", new LimitedValueNumberTextComponentFilter(0, 99999));
		addComponentFilter("firstName", new LimitedDigitTextComponentFilter(24));
		addComponentFilter("lastName", new LimitedDigitTextComponentFilter(24));

		addComponentFilter("macAddress", new MACAddressTextComponentFilter());

		// Field checks are a MAC format and uniqueness check, a non-empty handsetId, and a
		// displayName that must be an allowed and unused dial plan number of type LEXT.
		addValidation(new MACAddressConstraint("macAddress"));
		addValidation(new UniqueMacAddressConstraint());
		addValidation(new NotEmptyConstraint("handsetId"));

		addValidation(new RestrictedDialPlanNumberConstraint("displayName", DialPlanNumberType.LEXT));
		addValidation(new UniqueDialPlanNumberConstraint("displayName", DialPlanNumberType.LEXT));
	}

	@Override
	protected JComponent createFormControl() {
		
		// A single full-width column with no insets, with each section on its own row.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fillx");
		
		builder.add(createDetailsControl(), "growx");
		builder.row();
		
		JComponent analogComp = createAnalogControl();
		// The analog section is hidden for IPEXT and the IP section for REGULAREXT. hidemode 3
		// takes a hidden section out of the layout, so it leaves no empty space.
		addHideRule(EXT_TYPE_PROP, ExtensionType.IPEXT, analogComp);
		builder.add(analogComp, "hidemode 3, growx");
		builder.row();
		
		JComponent ipComp = createIPControl();
		addHideRule(EXT_TYPE_PROP, ExtensionType.REGULAREXT, ipComp);
		builder.add(ipComp, "hidemode 3, growx");
		builder.row();
		
		builder.add(createCallHandlingControl(), "growx");
		
		return builder.getPanel();
	}
	private JComponent createDetailsControl() {
		BindingFactory bindingFactory = getBindingFactory();

		// Two label and field column pairs with a 20 pixel gap between them; the size groups sgx1
		// and sgx2 keep fields in the same column equally wide across rows.
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10",
				"[][]20[][]");

		builder.add("firstName", "growx, sgx1");
		builder.add("lastName", "growx, sgx2");
		builder.row();

		builder.add("displayName", "growx, sgx1");
		
		// Each combo box gets its own context map holding every enum value as an item, a filter
		// built on the form model, and a translating renderer.
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("selectableItems", ExtensionType.values());
		context.put("filter", new ExtensionTypeFilter(getFormModel()));
		context.put("renderer", new TranslatedListRenderer());

		Binding binding = bindingFactory.createBinding(JComboBox.class, EXT_TYPE_PROP, context);
		builder.add(binding, "growx, sgx2");
		builder.row();

		context = new HashMap<String, Object>();
		context.put("selectableItems", PhoneType.values());
		context.put("filter", new PhoneTypeFilter(getFormModel()));
		context.put("renderer", new TranslatedListRenderer());

		binding = bindingFactory.createBinding(JComboBox.class, PHONE_TYPE_PROP, context);
		builder.add(binding, "growx, sgx1");
		
		context = new HashMap<String, Object>();
		context.put("selectableItems", PhoneModel.values());
		context.put("filter", new PhoneModelFilter(getFormModel()));
		context.put("renderer", new TranslatedListRenderer());

		binding = bindingFactory.createBinding(JComboBox.class, "phoneModel", context);
		builder.add(binding, "growx, sgx2");
		builder.row();

		context = new HashMap<String, Object>();
		// Prompt language options are a value model of the root form model, not of this child
		// model, and this combo has no filter.
		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		
		context.put("selectableItems", parentFormModel.getValueModel("languages.defaultLanguageOptions"));
		context.put("renderer", new TranslatedListRenderer());
		binding = bindingFactory.createBinding(JComboBox.class, "promptLang", context);
		builder.add(binding, "growx, sgx1");

		AbstractCommand settingsCmd = new AdditionalSettingsCommand(getFormModel());
		getCommandConfigurer().configure(settingsCmd);
		// The settings button sits in the second column pair; skip moves it past the label cell.
		builder.add(settingsCmd.createButton(), "wmin button, skip");

		builder.addHelpBorder("Help_LExtFax", "ExtensionDetails.title", "displayName");
		
		return builder.getForm();
	}

	/**
	 * Info text across the full width, then unit (boxId) and slot (extId) combo boxes at a fixed
	 * 40lp width in one size group.
	 */
	private JComponent createAnalogControl() {
		
		BindingFactory bindingFactory = getBindingFactory();

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10");
		builder.add(getComponentFactory().createLabel("ExtensionDetails.analogExtensionDetails.info"), "spanx");
		builder.row();
		
	
		// getUnitBindingContext builds a new map on each call, so this combo and the one in the IP
		// section each get their own UnitFilter.
		Binding binding = bindingFactory.createBinding(JComboBox.class, "boxId", getUnitBindingContext());
		builder.add(binding, "w 40lp!, sgx 1");
		
		binding = bindingFactory.createBinding(JComboBox.class, "extId", getSlotBindingContext());
		builder.add(binding, "w 40lp!, sgx 1");
		
		builder.addHelpBorder("Extension_AnalogSetting_TitlePanel", "Help_LExtFax_RegExt");

		return builder.getForm();
	}
	
	private JComponent createIPControl() {
		
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();

		// Five columns, with a 20 pixel gap between the third and the fourth.
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fillx", "[][][]20[][]");
		
		// LOCATION
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("selectableItems", ExtLocation.values());
		context.put("filter", new LocationFilter(getFormModel()));
		context.put("renderer", new TranslatedListRenderer());
		Binding binding = bindingFactory.createBinding(JComboBox.class, "location", context);
		builder.add(binding, "sgx 1");
		
		// REGISTRATION - YES/NO LABELS
		JLabel yesLabel = componentFactory.createLabel("REGISTERED_YES");
		// yesLabel hides when registered is false and noLabel hides when it is true. They share a
		// column on two rows with hidemode 3, so a true or false value shows exactly one.
		addHideRule("registered", false, yesLabel);
		
		JLabel noLabel = componentFactory.createLabel("REGISTERED_NO");
		addHideRule("registered", true, noLabel);
		
		// REGISTRATION - REGISTERED STATE
		builder.add(builder.createLabelFor("registered"), "skip 1, right");
		builder.add(yesLabel, "sgx 1, hidemode 3");
		builder.row();
		builder.add(noLabel, "sgx 1, hidemode 3");
		builder.row();
		
		//MACADDRESS
		JComponent label = componentFactory.createLabel("ExtensionDetails.macAddress.label");
		// Each label pair has opposite rules on phoneModel RTX_3080: the first label hides for
		// that model, the second hides for any other model.
		addHideRule(new PropertyEqualsConstraint("phoneModel", PhoneModel.RTX_3080), label);
		builder.add(label, builder.getDefaultLabelContraints() + ", hidemode 3");
		
		label = componentFactory.createLabel("ExtensionDetails.macAddress.label2");
		addHideRule(new PropertyNotEqualsConstraint("phoneModel", PhoneModel.RTX_3080), label);
		builder.add(label, builder.getDefaultLabelContraints() + ", hidemode 3");
		
		builder.addSingle("macAddress", "sgx 1");
		
		AbstractCommand selectMacCmd = new SelectMacAddressCommand(getFormModel());
		getCommandConfigurer().configure(selectMacCmd);
		JComponent selectMacComp = selectMacCmd.createButton();
		// Selecting a MAC from the live system requires all of the following: a MAC is needed, the
		// location is not external, the system is live, and the phone type is WelvoTor.
		addDisableRule(new MacNotRequiredConstraint(), selectMacComp);
		addDisableRule("location", ExtLocation.LOC_EXTERNAL, selectMacComp);
		addDisableRule("liveSystem", false, selectMacComp);
		addDisableRule(new PropertyNotEqualsConstraint(PHONE_TYPE_PROP, PhoneType.PHONE_TYPE_WELVOTOR), selectMacComp);
		builder.add(selectMacComp, "wmin button");
		
		//PROV URL
		label = componentFactory.createLabel("ExtensionDetails.phoneURL.label");
		addHideRule(new PropertyEqualsConstraint("phoneModel", PhoneModel.RTX_3080), label);
		builder.add(label, builder.getDefaultLabelContraints() + ", hidemode 3");

		label = componentFactory.createLabel("ExtensionDetails.phoneURL.label2");
		addHideRule(new PropertyNotEqualsConstraint("phoneModel", PhoneModel.RTX_3080), label);
		builder.add(label, builder.getDefaultLabelContraints() + ", hidemode 3");

		// phoneURL is bound to a JLabel, so it is shown as text and is not editable here.
		binding = bindingFactory.createBinding(JLabel.class, "phoneURL");
		builder.addSingle(binding, "sgx 1");
		
		builder.row();
		
		//SIP USERNAME
		JComponent[] comps = builder.add("sipUsername", "right, hidemode 3", "sgx 1, hidemode 3");
		// comps holds both the label and the field, so the rule hides them together; the
		// constraint checks phoneModel against IPOTHER and CPATH_EYEBEAM.
		addHideRule(new PropertyNotEqualsConstraint("phoneModel", PhoneModel.IPOTHER, PhoneModel.CPATH_EYEBEAM), comps);

		//SIP PASSWORD
		comps = builder.add("sipPassword", "skip 1, right, hidemode 3", "sgx 1, hidemode 3");
		addHideRule(new PropertyNotEqualsConstraint("phoneModel", PhoneModel.IPOTHER, PhoneModel.CPATH_EYEBEAM), comps);

		builder.row();
		
		// A second boxId combo for IP extensions, with its own context and filter.
		binding = bindingFactory.createBinding(JComboBox.class, "boxId", getUnitBindingContext());
		builder.add(binding, "sgx 1");
		
		//TIME ZONE 
		context = new HashMap<String, Object>();
		context.put("selectableItems", TimeZoneLibrary.getTimeZones());
		context.put("renderer", new TranslatedListRenderer());
		binding = bindingFactory.createBinding(JComboBox.class, "timeZone", context);
		// Only the field gets hidemode 2, while the label has none. Together with the
		// constructor's rules, timeZone is disabled and hidden for location LOC_BOTH and
		// LOC_INTERNAL.
		comps = builder.add(binding, "skip 1, right", "hidemode 2");
		addHideRule("location", ExtLocation.LOC_BOTH, comps);
		addHideRule("location", ExtLocation.LOC_INTERNAL, comps);
		
		builder.row();
		
		//HANDSET ID
		context = new HashMap<String, Object>();
		// Nine entries: index 0 is null, meaning no handset id, and the renderer shows it with the
		// HANDSET_ID_NOT_CONFIGURED key. Indexes 1 to 8 hold the values 1 to 8.
		Integer[] handsetIds = new Integer[9];
		handsetIds[0] = null;
		for(int i = 1; i < handsetIds.length; i++) {
			handsetIds[i] = i;
		}
		context.put("selectableItems", handsetIds);
		context.put("filter", new HandsetIdFilter(getFormModel()));
		context.put("renderer", new TranslatedListRenderer("HANDSET_ID_NOT_CONFIGURED"));
		binding = bindingFactory.createBinding(JComboBox.class, "handsetId", context);
		comps = builder.add(binding, "right, hidemode 3", "sgx 1, hidemode 3");
		// The same constraint also disables handsetId in the constructor, so the field is hidden
		// and disabled together.
		addHideRule(new HandsetNotRequiredConstraint(), comps);

		//EDIT LINE APPEARANCE
		AbstractCommand editLACmd = new EditLineAppearanceCommand(getFormModel());
		getCommandConfigurer().configure(editLACmd);
		JComponent editLABtn = editLACmd.createButton();
		// The button is disabled if either constraint matches. It is hidden for phone types other
		// than WelvoTor.
		addDisableRule(new HasLineApperanceConstraint(), editLABtn);
		addDisableRule(new HotLineAccessEnabledConstraint(), editLABtn);
		addHideRule(new PropertyNotEqualsConstraint(PHONE_TYPE_PROP, PhoneType.PHONE_TYPE_WELVOTOR), editLABtn);
		builder.add(editLABtn, "spanx, wmin button, right, hidemode 3");
		
		builder.addHelpBorder("Extension_IPSetting_TitlePanel", "Help_LExtFax_IPExt");

		return builder.getForm();
	}
	
	/**
	 * Returns a binding context for extension slots.
	 */
	private Map<String, Object> getSlotBindingContext() {
		Map<String, Object> context = new HashMap<String, Object>();

		// Slots run from 1 to 32: i goes from 0 to 31, so slots[0] is 1 and slots[31] is 32.
		Integer[] slots = new Integer[32];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = i + 1;
		}
		context.put("selectableItems", slots);
		context.put("filter", new SlotFilter(getFormModel()));
		context.put("renderer", new TranslatedListRenderer());
		
		return context;
	}	
	
	/**
	 * Returns a binding context for local extension units (boxes).
	 */
	private Map<String, Object> getUnitBindingContext() {
		Map<String, Object> context = new HashMap<String, Object>();

		// Units run from 1 to 4: boxes[0] is 1 and boxes[3] is 4.
		Integer[] boxes = new Integer[4];
		for(int i = 0; i < boxes.length; i++) {
			boxes[i] = i + 1;
		}
		context.put("selectableItems", boxes);
		context.put("filter", new UnitFilter(getFormModel(), true));
		context.put("renderer", new TranslatedListRenderer());

		return context;
	}
	
	private JComponent createCallHandlingControl() {
		// The call handling form works on this form's model, so its fields edit the same
		// extension; only its control goes into the layout.
		Form form = CallCascadeModeForm.createLocalExtForm(getFormModel());
		FormHelper.addHelpBorder(form.getControl(), "CALL_HANDLING_BORDER", "Help_LExtFax_CallCascade");		
		return form.getControl();
	}
}
