/*
 * Models one remote extension slot, identified by box and position, together with its remote
 * voicemail. It gives the UI its field filters, validation rules and field-disable rules, and the
 * disable rules are merged with those of the call handling options and the voicemail. Identity,
 * equality and hashing all come from the "REXT_BOX{box}_POS{position}" string. The same string
 * keys the extension in the call cascade registry. getChangeSetProviderIndex turns box and
 * position into a slot index for change tracking.
 */
package com.welvotor.phoenix.rext;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.model.AbstractExtension;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.LimitedValueNumberTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.PhoneNumberTextComponentFilter;
import com.welvotor.phoenix.constraints.DisplayNameConstraint;
import com.welvotor.phoenix.constraints.IfThenConstraint;
import com.welvotor.phoenix.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.constraints.PhoneNumberConstraint;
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

public class RemoteExtension extends AbstractExtension implements DisableRulesProvider, ValidationRulesProvider, ComponentFilterProvider, Comparable< RemoteExtension > {

    /**
     * Each entry pairs a field with the property it depends on and the value it is checked
     * against. Every entry depends on enabled, except the second useSameLine entry, which depends
     * on useSameLineEnabled.
     */
    private static DisabledRule[] rextDisabledRules = {
        new DisabledRule("displayName", "enabled", false),
        new DisabledRule("firstName", "enabled", false),
        new DisabledRule("lastName", "enabled", false),
        new DisabledRule("phoneNumber", "enabled", false),
        new DisabledRule("connectUsing", "enabled", false),
        new DisabledRule("systemPromptLanguage", "enabled", false),
        new DisabledRule("useSameLine", "enabled", false),
        new DisabledRule("useSameLine", "useSameLineEnabled", false),
        new DisabledRule("voicemail.enabled", "enabled", false)
    };
    /**
     * Box id then extension id, so box 2, position 5 gives "REXT_BOX2_POS5".
     */
    private static final MessageFormat TO_STRING = new MessageFormat("REXT_BOX{0}_POS{1}");
    /**
     * Static cache shared by every instance. It is built from whichever instance first calls
     * getDisableRules.
     */
    private static DisabledRule[] disableRules = null;

    private HuntGroupEnum huntGroup;
    private String phoneNumber;
    private boolean useSameLineEnabled = false;
    private List<Object> uniqueDisplayNameList;
    private DialPlanMode dialPlanMode;
    private boolean useSameLine;

    public boolean isUseSameLineEnabled() {
        return useSameLineEnabled;
    }

    public void setUseSameLineEnabled(boolean useSameLineEnabled) {
        this.useSameLineEnabled = useSameLineEnabled;
    }

    public RemoteExtension() {
        // A -1 for both ids marks an extension not yet tied to a box or position.
        this(-1, -1);
    }

    /**
     * The voicemail is created here and given the same box and id. getVmId reads the id back
     * through getExtId.
     */
    public RemoteExtension(int vmId, int boxId) {
        super (boxId, vmId);
        this.voicemail = new RemoteVoicemail();
        this.voicemail.setBoxId(boxId);
        this.voicemail.setVmId(vmId);
    }

    @Override
    public int compareTo(RemoteExtension o) {
        // Orders by display name only, while equals uses box and position. Two different
        // extensions with the same display name therefore compare as 0.
        return getDisplayName().compareTo(o.getDisplayName());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            // Any object whose toString matches is treated as equal, so the comparison works by
            // key and not by type.
            return toString().equals(obj.toString());
        }
        return false;
    }

    @Override
    public Map<String,ComponentFilter> getComponentFilters() {
        Map<String,ComponentFilter> filters = new HashMap<String,ComponentFilter>();
        // Display names are limited to numbers from 0 to 99999, and names and phone number to 24
        // characters. Voicemail filters are added last and replace any entry with the same key.
        filters.put("displayName", new LimitedValueNumberTextComponentFilter(0, 99999));
        filters.put("firstName", new LimitedDigitTextComponentFilter(24));
        filters.put("lastName", new LimitedDigitTextComponentFilter(24));
        filters.put("phoneNumber", new PhoneNumberTextComponentFilter(24));
        filters.putAll(voicemail.getComponentFilters());
        return filters;
    }

    public HuntGroupEnum getConnectUsing() {
        return huntGroup;
    }

    @Override
    public DisabledRule[] getDisableRules() {
        if (null == disableRules) {
            // The merged array holds call handling rules, then voicemail rules, then rext rules.
            // Once cached, it is returned as is for every instance, even if the source rules would
            // differ.
            DisabledRule[] callHandlingRules = getCallHandlingOptions().getDisableRules();
            DisabledRule[] voicemailRules = voicemail.getDisableRules();
            disableRules = new DisabledRule[callHandlingRules.length + rextDisabledRules.length + voicemailRules.length];
            System.arraycopy(callHandlingRules, 0, disableRules, 0, callHandlingRules.length);
            System.arraycopy(voicemailRules, 0, disableRules, callHandlingRules.length, voicemailRules.length);
            System.arraycopy(rextDisabledRules, 0, disableRules, callHandlingRules.length + voicemailRules.length, rextDisabledRules.length);
        }

        return disableRules;
    }

    public HuntGroupEnum getHuntGroup() {
        return huntGroup;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public RulesSource getValidationRules() {
        // A new rules source is built on each call, so rules read the current property values when
        // validation runs.
        DefaultRulesSource source = new DefaultRulesSource();
        Constraints c = Constraints.instance();
        Rules rules = new Rules(this.getClass());
        rules.add(new PhoneNumberConstraint("phoneNumber"));
        // If Email notification is enabled, email address must not be empty.
        rules.add(
                new IfThenConstraint(
                        c.eq("voicemail.enableEmailNotification", true),
                        new NotEmptyConstraint("voicemail.emailAddresses")
                        )
                );
        
    	rules.add(new DisplayNameConstraint(DisplayNameType.LEXT, "displayName", "dialPlanMode")); // Same range as LEXT
    	// Only uniqueDisplayNameList is checked for duplicate display names, and only while
    	// enabled is true, so disabled slots can share a name.
    	rules.add(new UniqueDisplayNameConstraint(
    			DisplayNameType.REXT, 
    			"displayName", 
    			"uniqueDisplayNameList",
    			new WrappingPropertyConstraint("enabled", Constraints.instance().eq(true))
    			));
        
        source.addRules(rules);

        return source;
    }

    public int getVmId() {
        return getExtId();
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    public boolean isUseSameLine() {
        return useSameLine;
    }

    public void setActivationType(ActivationType activationType) {
        voicemail.setActivationType(activationType);
    }

    public void setConnectUsing(HuntGroupEnum connectUsing) {
        // connectUsing and huntGroup are two names for the same field; the add dialog binds
        // connectUsing.
        this.huntGroup = connectUsing;
    }

    public void setHuntGroup(HuntGroupEnum huntGroup) {
        this.huntGroup = huntGroup;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setUseSameLine(boolean useSameLine) {
        this.useSameLine = useSameLine;
    }
    
	public void setVoicemail(RemoteVoicemail voicemail) {
		this.voicemail = voicemail;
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

    @Override
    public String toString() {
        return TO_STRING.format(new Object[]{getBoxId(), getExtId()});
    }

    public int getChangeSetProviderIndex() {
        // Box ids start at 1, so each box takes a block of MAX_REMOTE_EXTENSION indexes. If the
        // constant were 10, box 2, position 3 would give 10 * 1 + 3 = 13.
        return Constants.MAX_REMOTE_EXTENSION * (getBoxId() - 1) + getExtId();
    }
}
