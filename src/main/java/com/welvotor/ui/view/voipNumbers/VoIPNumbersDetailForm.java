/*
 * Builds the editor for one VoIP number inside a master/detail configuration form. The constructor
 * derives extra value models from the root form model: the edited list, registration status, the
 * digits split into three parts and an authentication type. It then attaches input filters,
 * validations and disable rules, and listens for provider changes. Selecting a provider or loading
 * a new form object both run updateCredintials, which copies the provider's auth type into the
 * form and fills username and password from the provider or from the stored number with the same
 * digits. createFormControl assembles panels whose visibility depends on whether the selected
 * provider is the first one in the provider list.
 */
package com.welvotor.ui.view.voipNumbers;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.VoIPNumber;
import com.welvotor.model.VoIPServiceProvider;
import com.welvotor.model.VoIPServiceProviderAuthenticationType;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.NumberTextComponentFilter;
import com.welvotor.ui.component.filter.VoIPNumberFilter;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.IfThenConstraint;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.constraints.PropertyNotEqualsConstraint;
import com.welvotor.ui.constraints.RestrictedDialNumberConstraint;
import com.welvotor.ui.constraints.UniqueDialPlanNumberConstraint;
import com.welvotor.phoenix.constraints.UniqueValueConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.form.callHandling.CallHandlingModeForm;
import com.welvotor.ui.listener.DisableWarningListener;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.valueModel.SplitStringValueModelProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.ConfigurableFormModel;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.rules.factory.Constraints;

public class VoIPNumbersDetailForm extends PhoenixDetailForm {

	/**
	 * Provider at index 0 of voIPSys.sp. Numbers of this provider get the dial-plan checks and the
	 * single digits field, and every other provider gets the split number and credential fields.
	 */
	private final Object tsVoIPSP;
	ConfigurationDb db;
	private Boolean objectChanged = false;

	public VoIPNumbersDetailForm(HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder, ObservableList masterList, ConfigurationDb db) {
		super(parentFormModel, formId, childFormObjectHolder, masterList);
		this.db = db;

		ConfigurableFormModel formModel = getFormModel();
		FormModel rootFormModel = PhoenixFormHelper.getRootFormModel(formModel);

		// Read once at construction, so every later equality check compares against this instance.
		tsVoIPSP = rootFormModel.getValueModel("voIPSys.sp[0]").getValue();

		// Exposes the root's updatedVoIPList as a property of this form model so the uniqueness
		// check below can compare this entry with the other entries.
		FormHelper.addValueModelFromFormModel(getFormModel(), rootFormModel, "updatedVoIPList");

		ValueModel registrationVM = rootFormModel.getValueModel("voIPSys.registration");
		ValueModel regStatusVM = new VoIPNumberRegStatHolder(registrationVM, formModel);
		FormHelper.addValueModelToFormModel(formModel, "registrationStatus", regStatusVM, MessageSourceResolvable.class);

		// The three value models are derived from the digits property and registered under their
		// own names, so they can be bound like ordinary form properties; indices 0, 1 and 2 become
		// country code, area code and phone number.
		SplitStringValueModelProvider splitVMProvider = new SplitDigitsValueModelProvider(getValueModel("digits"));
		ValueModel[] digitVMs = splitVMProvider.getValueModels();
		FormHelper.addValueModelToFormModel(formModel, "countryCode", digitVMs[0], String.class);
		FormHelper.addValueModelToFormModel(formModel, "areaCode", digitVMs[1], String.class);
		FormHelper.addValueModelToFormModel(formModel, "phoneNumber", digitVMs[2], String.class);

		// authType holds the selected provider's authentication type. updateCredintials sets it,
		// and the username and password disable rules read it.
		FormHelper.addValueModelToFormModel(formModel, "authType", VoIPServiceProviderAuthenticationType.class);

		// Filters stack per property, so digits gets both the 24-limit filter and a
		// VoIPNumberFilter, while countryCode uses the same filter class with the flag set to
		// false.
		addComponentFilter("digits", new LimitedDigitTextComponentFilter(24));
		addComponentFilter("digits", new VoIPNumberFilter(true));
		addComponentFilter("username", new LimitedDigitTextComponentFilter(24));
		addComponentFilter("password", new LimitedDigitTextComponentFilter(24));

		addComponentFilter("countryCode", new LimitedDigitTextComponentFilter(24));
		addComponentFilter("countryCode", new VoIPNumberFilter(false));
		addComponentFilter("areaCode", new LimitedDigitTextComponentFilter(24));
		addComponentFilter("areaCode", new NumberTextComponentFilter());
		addComponentFilter("phoneNumber", new LimitedDigitTextComponentFilter(24));
		addComponentFilter("phoneNumber", new NumberTextComponentFilter());
		
		Constraints constraints = Constraints.instance();
		addValidation(new NotEmptyConstraint("digits"));
		// The dial-plan uniqueness check applies only while serviceProvider equals tsVoIPSP.
		addValidation(new IfThenConstraint(
				constraints.eq("serviceProvider", tsVoIPSP),
				new UniqueDialPlanNumberConstraint("digits", DialPlanNumberType.VOIP_NUMBER)));
		// Compares digits against the other entries of updatedVoIPList, counting only entries
		// whose enabled is true. Hyphens are stripped first, so "12-34" and "1234" count as
		// duplicates. Null values stay null, and any non-null value must be a String for the cast
		// to succeed.
		addValidation(new UniqueValueConstraint("digits", "updatedVoIPList", "displayId", constraints.eq("enabled", true)) {
			@Override
			protected boolean areValuesEqual(Object currentValue, Object otherValue) {
				if (currentValue != null) currentValue = ((String)currentValue).replace("-", "");
				if (otherValue != null) otherValue = ((String)otherValue).replace("-", "");
				
				return super.areValuesEqual(currentValue, otherValue);
			}
		});
		addValidation(new UniqueUsernameConstraint(getFormModel()));
		addValidation(new IfThenConstraint(
				constraints.eq("serviceProvider", tsVoIPSP),
				new RestrictedDialNumberConstraint("digits")));

		// Each editable field is disabled while enabled is false, so a deactivated number keeps
		// its values until it is switched back on.
		addDisableRule("serviceProvider", "enabled", false);
		addDisableRule("digits", "enabled", false);
		addDisableRule("countryCode", "enabled", false);
		addDisableRule("areaCode", "enabled", false);
		addDisableRule("phoneNumber", "enabled", false);
		addDisableRule("username", "enabled", false);
		addDisableRule("password", "enabled", false);
		addDisableRule("callHandling.mode[0].action", "enabled", false);
		addDisableRule("callHandling.mode[0].rings","enabled", false);
		addDisableRule("callHandling.mode[1].action", "enabled", false);
		addDisableRule("callHandling.mode[1].rings", "enabled", false);
		addDisableRule("callHandling.mode3Action", "enabled", false);
		addDisableRule("callHandling.mode3Rings", "enabled", false);

		DisableWarningListener.initialize(formModel, "enabled", "DISABLE_VOIP_NUMBER_TITLE", "VOIPNUMBER_DISABLE_PANEL_TEXT", "VOIPNUMBER_DISABLE_PANEL_TEXT2");

		// A provider change passes true, which clears number-specific credentials instead of
		// keeping those of the previous provider.
		getFormModel().getValueModel("serviceProvider").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				updateCredintials(true);

			}
		});
	}

	@Override
	public void setFormObject(Object o) {
		objectChanged = true;
		// The super call comes first so that getFormObject and serviceProvider already reflect the
		// new object. Passing false keeps the stored credentials of a number being loaded.
		super.setFormObject(o);
		updateCredintials(false);
	}

	/**
	 * serviceProvider must hold a non-null VoIPServiceProvider, since its auth type is read
	 * without a check. Username and password are disabled while authType is
	 * SP_SPECIFIC_AUTHENTICATION. For that type the provider's own credentials are copied in. For
	 * NUMBER_SPECIFIC_AUTHENTICATION the stored credentials of this number are loaded, then
	 * blanked when newSp is true. Any other auth type leaves both fields unchanged.
	 */
	private void updateCredintials(Boolean newSp){
		VoIPServiceProvider sp = (VoIPServiceProvider)getFormModel().getValueModel("serviceProvider").getValue();
		getFormModel().getValueModel("authType").setValue(sp.getAuthType());
		addDisableRule("password", "authType", VoIPServiceProviderAuthenticationType.SP_SPECIFIC_AUTHENTICATION);
		addDisableRule("username","authType", VoIPServiceProviderAuthenticationType.SP_SPECIFIC_AUTHENTICATION);
		if (sp.getAuthType() == VoIPServiceProviderAuthenticationType.SP_SPECIFIC_AUTHENTICATION){
			getFormModel().getValueModel("username").setValue(sp.getAuthUsername());
			getFormModel().getValueModel("password").setValue(sp.getAuthPassword());
		}
		else if (sp.getAuthType() == VoIPServiceProviderAuthenticationType.NUMBER_SPECIFIC_AUTHENTICATION){
			getFormModel().getValueModel("username").setValue(getUsernameFromDb());
			getFormModel().getValueModel("password").setValue(getPasswordFromDb());

			//a newly selected provider starts with empty credentials so the old user/pass is not carried over
			if (newSp){
				getFormModel().getValueModel("username").setValue("");
				getFormModel().getValueModel("password").setValue("");
			}
		}

	}

	/**
	 * Uses the WrappedVoIPNumber to find this entry in the real DB, instead of using
	 * the possibly-changed username in the form.
	 */
	private String getUsernameFromDb(){
		// Matches on the wrapped object's digits with Objects.equals, so the first stored number
		// with equal digits wins. An empty string is returned when the form object is null, is not
		// a WrappedVoIPNumber, or has no match.
		Object obj = getFormObject();
		if (obj != null){
			if (obj instanceof VoIPNumberView.WrappedVoIPNumber){
				VoIPNumberView.WrappedVoIPNumber voipObj = (VoIPNumberView.WrappedVoIPNumber) obj;

				for (VoIPNumber vp : db.getAllVoIPNumbers()) {
					if (Objects.equals(vp.getDigits(), voipObj.getDigits())){
						return vp.getUsername();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Uses the WrappedVoIPNumber to find this entry in the real DB, instead of using
	 * the possibly-changed password in the form.
	 */
	private String getPasswordFromDb(){
		// Same lookup as getUsernameFromDb, returning the password of the first stored number with
		// equal digits, or an empty string otherwise.
		Object obj = getFormObject();
		if (obj != null){
			if (obj instanceof VoIPNumberView.WrappedVoIPNumber){
				VoIPNumberView.WrappedVoIPNumber voipObj = (VoIPNumberView.WrappedVoIPNumber) obj;

				for (VoIPNumber vp : db.getAllVoIPNumbers()) {
					if (Objects.equals(vp.getDigits(), voipObj.getDigits())){
						return vp.getPassword();
					}
				}
			}
		}
		return "";
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fillx");
		builder.add(createEnabledControl(),"growx");
		builder.row();
		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		// liveSystem is cast and unboxed, so the root model must hold a non-null Boolean there.
		// The registration panel is built only for a live system.
		boolean isLiveSystem = (Boolean)parentFormModel.getValueModel("liveSystem").getValue();
		if (isLiveSystem) {
			builder.add(createRegistrationControl(),"growx");
			builder.row();
		}
		builder.add(createCallHandlingControl(),"growx");
		return builder.getPanel();
	}

	private JComponent createEnabledControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, fillx");
		
		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		Map<String, Object> context = new HashMap<String, Object>();
		// The combo offers the root's provider list, keeps only providers whose targetActive is
		// true, and shows translated labels.
		context.put("selectableItems", parentFormModel.getValueModel("voIPSys.sp"));
		context.put("filter", new PropertyEqualsConstraint("targetActive", true));
		context.put("renderer", new TranslatedListRenderer());
		Binding binding = bindingFactory.createBinding(JComboBox.class, "serviceProvider", context);
		builder.add(binding, "spanx, split 2", "");
		builder.row();

		JComponent tsComp = createTSPhoneNumberControl();
		// The single digits panel shows only for tsVoIPSP, and the two panels below show only for
		// other providers. With hidemode 3 a hidden panel takes no space, and sgy1 gives the two
		// visible panels the same height.
		addHideRule(new PropertyNotEqualsConstraint("serviceProvider", tsVoIPSP), tsComp);
		builder.add(tsComp, "hidemode 3, growx");

		JComponent spComp1 = createSPPhoneNumberControl();
		JComponent spComp2 = createSPAuthControl();
		addHideRule(new PropertyEqualsConstraint("serviceProvider", tsVoIPSP), spComp1, spComp2);
		builder.add(spComp1, "hidemode 3, growx, sgy1");
		builder.add(spComp2, "hidemode 3, growx, sgy1");

		builder.addCheckedBorder("enabled", "Help_VOIPNo_ActivateVOIPNo");

		return builder.getForm();
	}

	private JComponent createTSPhoneNumberControl() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10");

		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		// The first and fiftieth dial-plan numbers are passed as message arguments to the
		// explanatory label.
		Object min = parentFormModel.getValueModel("voIPSys.dialNumber[0].value").getValue();
		Object max = parentFormModel.getValueModel("voIPSys.dialNumber[49].value").getValue();
		Object[] msgArgs = {min, max};
		builder.add(componentFactory.createLabel("tsVoipNumberPanel.text", msgArgs), "span 2");
		builder.row();

		builder.add(getComponentFactory().createLabel("voipNumbers.digits.colon.label"));
		builder.addSingle("digits");

		builder.addHelpBorder("voipnumber.phonenumber.title", "Help_VOIPNo_PhoneNo");

		return builder.getForm();
	}

	private JComponent createSPPhoneNumberControl() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "fillx, gapy 10");

		builder.add("countryCode");
		builder.row();
		builder.add("areaCode");
		builder.row();
		builder.add("phoneNumber");

		builder.addHelpBorder("voipnumber.phonenumber.title", "Help_VOIPNo_PhoneNo");

		return builder.getForm();
	}

	private JComponent createSPAuthControl() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "fillx, gapy 10");

		// Username and password share a fixed 120lp field width so both rows line up.
		builder.add("username", "right", "w 120lp");
		builder.row();
		builder.add("password", "right", "w 120lp");

		builder.addHelpBorder("voipnumber.username.title", "Help_VOIPNo_UserPass");

		return builder.getForm();
	}

	private JComponent createRegistrationControl() {
		CommandManager commandManager = getActiveWindow().getCommandManager();
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10");

		builder.add(componentFactory.createLabel("STATUS_Colon"));
		builder.addSingle("registrationStatus", "gapafter 2, hidemode 3");

		// The command is looked up by id in the active window's command manager and cast to
		// ActionCommand. Its button is disabled while enabled is false, like the fields.
		ActionCommand viewRegCmd = (ActionCommand)commandManager.getCommand("viewRegistrationEntriesCommand");
		AbstractButton viewRegBtn = viewRegCmd.createButton();
		addDisableRule("enabled", false, viewRegBtn);
		builder.add(viewRegBtn, "gapbefore 10");

		builder.addHelpBorder("voipnumber.registration.title", "Help_VOIPNo_RegStatus");

		return builder.getForm();
	}

	private JComponent createCallHandlingControl() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, fillx");
		// The call handling form is built on this form model, so it edits the callHandling
		// properties of the same number that the constructor's disable rules cover. The whole
		// component is additionally disabled while enabled is false.
		Form form = CallHandlingModeForm.createForm(getFormModel(), true);
		JComponent component = form.getControl();
		addDisableRule("enabled", false, component);
		builder.add(component, "grow");

		builder.addHelpBorder("voipnumber.callhandling.title", "Help_VOIPNo_CallHandling");

		return builder.getPanel();
	}
}
