/*
 * Models one general voicemail box and gives the form framework its field rules: which fields are
 * disabled by which boolean properties, which input filter each text field uses, and which
 * validation constraints apply. The constructor fills both caller options with the NOTHING cascade
 * item. uniqueDisplayNameList and dialPlanMode are stored here so that validation constraints can
 * read them as properties. getChangeSetProviderIndex turns the box id and position into one flat
 * index.
 */
package com.welvotor.phoenix.voicemailboxes;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.callcascade.CallCascadeManager;
import com.welvotor.phoenix.common.model.AbstractVoicemail;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.LimitedValueNumberTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.PhoneNumberTextComponentFilter;
import com.welvotor.phoenix.constraints.DisplayNameConstraint;
import com.welvotor.phoenix.constraints.IfThenConstraint;
import com.welvotor.phoenix.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.constraints.UniqueDisplayNameConstraint;
import com.welvotor.phoenix.constraints.WrappingPropertyConstraint;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.lext.ActivationType;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.factory.Constraints;
import org.springframework.rules.support.DefaultRulesSource;

public class Voicemail extends AbstractVoicemail implements DisableRulesProvider, ComponentFilterProvider, ValidationRulesProvider {
	/**
	 * Each rule names a field, a controlling property, and the value of that property that
	 * disables the field. Setting enabled to false covers every editable field. Setting
	 * announcementOnly to true covers the notification switches, their targets and the message
	 * light extensions. Some fields, such as pagerMessage, are listed under several controlling
	 * properties.
	 */
	private static DisabledRule[] disabledRules = 
		new DisabledRule[] {
			new DisabledRule("displayName", "enabled", Boolean.FALSE),
			new DisabledRule("mailboxName", "enabled", Boolean.FALSE),
			new DisabledRule("announcementOnly", "enabled", Boolean.FALSE),
			new DisabledRule("callerOptions[mode1]", "enabled", Boolean.FALSE),
			new DisabledRule("callerOptions[mode2]", "enabled", Boolean.FALSE),
			new DisabledRule("enablePagerNotification", "enabled", Boolean.FALSE),
			new DisabledRule("enablePhoneNotification", "enabled", Boolean.FALSE),
			new DisabledRule("enableEmailNotification", "enabled", Boolean.FALSE),
			new DisabledRule("emailAddresses", "enabled", Boolean.FALSE),
			new DisabledRule("pagerMessage", "enablePagerNotification", Boolean.FALSE),
			new DisabledRule("pagerNumber", "enablePagerNotification", Boolean.FALSE),
			new DisabledRule("phoneNumber", "enablePhoneNotification", Boolean.FALSE),
			
			new DisabledRule("pagerMessage", "enabled", Boolean.FALSE),
			new DisabledRule("pagerNumber", "enabled", Boolean.FALSE),
			new DisabledRule("phoneNumber", "enabled", Boolean.FALSE),

			new DisabledRule("enablePhoneNotification", "announcementOnly", Boolean.TRUE),
			new DisabledRule("enablePagerNotification", "announcementOnly", Boolean.TRUE),
			new DisabledRule("enableEmailNotification", "announcementOnly", Boolean.TRUE),
			
			new DisabledRule("emailAddresses", "enableEmailNotification", Boolean.FALSE),
			new DisabledRule("emailAddresses", "announcementOnly", Boolean.TRUE),
			new DisabledRule("pagerMessage", "announcementOnly", Boolean.TRUE),
			new DisabledRule("pagerNumber", "announcementOnly", Boolean.TRUE),
			new DisabledRule("phoneNumber", "announcementOnly", Boolean.TRUE),
			new DisabledRule("messageLightExtensions.extensions", "announcementOnly", Boolean.TRUE),
		};

	/**
	 * Display names of the other general voicemails, read by UniqueDisplayNameConstraint through
	 * the property name uniqueDisplayNameList.
	 */
	private List<Object> uniqueDisplayNameList;

	/**
	 * Read by DisplayNameConstraint through the property name dialPlanMode.
	 */
	private DialPlanMode dialPlanMode;


	public Voicemail(){
		super(AbstractVoicemail.VmType.GENERAL, ActivationType.VMTYPE_VM);
		// inflate caller options
		callerOptions.put("mode1", CallCascadeManager.getInstance().findItemForKey("NOTHING"));
		callerOptions.put("mode2", CallCascadeManager.getInstance().findItemForKey("NOTHING"));
	}
	
	
	public Map<String, ComponentFilter> getComponentFilters() {
		Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();
		// displayName takes numeric values from 0 to 99999. The mailboxName filter is built with a
		// limit of 24.
		filters.put("displayName", new LimitedValueNumberTextComponentFilter(0, 99999));
		filters.put("mailboxName", new LimitedDigitTextComponentFilter(24));

		filters.put("phoneNumber", new PhoneNumberTextComponentFilter());
		filters.put("pagerNumber", new PhoneNumberTextComponentFilter());
		// pagerMessage uses the phone number filter too, the same as both number fields.
		filters.put("pagerMessage", new PhoneNumberTextComponentFilter());

		return filters;
	}
	
	public DisabledRule[] getDisableRules() {
		return disabledRules;
	}

	private static final MessageFormat TO_STRING = new MessageFormat("GVM_BOX{0}_POS{1}");
	/** 
	*	@see Object#toString()
	*/ 

	public String toString(){
		// For box 2 at position 5 this gives GVM_BOX2_POS5.
		return TO_STRING.format(new Object[]{getBoxId(), getVmId()}); 
	}


	public List<Object> getUniqueDisplayNameList() {
		return uniqueDisplayNameList;
	}


	public void setUniqueDisplayNameList(List<Object> uniqueDisplayNameList) {
		this.uniqueDisplayNameList = uniqueDisplayNameList;
	}

	public DialPlanMode getDialPlanMode() {
		return dialPlanMode;
	}


	public void setDialPlanMode(DialPlanMode dialPlanMode) {
		this.dialPlanMode = dialPlanMode;
	}

	
	public int getChangeSetProviderIndex() {
		// Box ids start at 1, so each box takes its own block of MAX_GENERAL_VOICEMAIL slots. If
		// that constant were 10, box 2 at position 3 would give 10 * 1 + 3 = 13.
		return (Constants.MAX_GENERAL_VOICEMAIL * (getBoxId() - 1)) + getVmId();
	}
	
	
	/**
	 * Builds a new rules source on every call.
	 */
	public RulesSource getValidationRules() {
		DefaultRulesSource source = new DefaultRulesSource();
		
		Constraints c = Constraints.instance();
        Rules rules = new Rules(getClass());
        // When email notification is switched on, emailAddresses must not be empty.
        rules.add(new IfThenConstraint(c.eq("enableEmailNotification", Boolean.TRUE), new NotEmptyConstraint("emailAddresses")));
        rules.add(new DisplayNameConstraint(DisplayNameType.GVM, "displayName", "dialPlanMode"));
        // The extra constraint tests that enabled equals TRUE, which ties the uniqueness check to
        // the box's enabled state.
        rules.add(new UniqueDisplayNameConstraint(DisplayNameType.GVM, "displayName", "uniqueDisplayNameList",
        		new WrappingPropertyConstraint("enabled", Constraints.instance().eq(Boolean.TRUE))));        
        
        source.addRules(rules);
        return source;
	}	
}
