package com.welvotor.phoenix.voicemail.distribution;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.callcascade.CallCascadeItem;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.constraints.DisplayNameConstraint;
import com.welvotor.phoenix.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.constraints.UniqueDisplayNameConstraint;
import com.welvotor.phoenix.constraints.WrappingPropertyConstraint;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.DisplayValueProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.text.MessageFormat;
import java.util.List;

import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.factory.Constraints;
import org.springframework.rules.support.DefaultRulesSource;

/**
 * Domain object representing a single entry of the voice mail broadcast
 * distribution list.
 */
public class VoicemailBroadcast implements DisplayValueProvider, DisableRulesProvider, ValidationRulesProvider 
{
	/**
	 * Used only when a non-empty label exists, so a label "Sales" on display name "300" renders as
	 * "300 - Sales". MessageFormat is not thread-safe, so this shared instance should only be used
	 * from one thread.
	 */
	private static final MessageFormat DISPLAY_VALUE = new MessageFormat("{0} - {1}");

	/**
	 * Each rule ties a property to "active" being false, so an inactive entry cannot have its
	 * name, label or subscribers edited.
	 */
	private static final DisabledRule[] DISABLED_RULES =
		{
			new DisabledRule ("displayName", "active", false),
			new DisabledRule ("label", "active", false),
			new DisabledRule ("subscribers.voicemails", "active", false),
			};

	private boolean active;
	private String displayName;
	private int index;	
	private String label;
	/**
	 * Two slots, filled by the loader from mode[1] and mode[2] of the entry; index 0 maps to mode
	 * 1.
	 */
	private CallCascadeItem[] modeCallActions = new CallCascadeItem[2];
	private String password;
	private VoicemailList subscribers = new VoicemailList ();
	/**
	 * Shared by every broadcast loaded in the same fetch, including this one, so the uniqueness
	 * check sees all siblings.
	 */
	private List<Object> uniqueDisplayNameList;
	private DialPlanMode dialPlanMode;

	public VoicemailBroadcast () {
		// intentionally empty
	}

	public VoicemailBroadcast(final int index) {
		this.index = index;
	}

	/**
	 * @return the displayName
	 */
	public final String getDisplayName() {
		return displayName;
	}

	/* (non-Javadoc)
	 * @see com.welvotor.phoenix.model.DisplayValueProvider#getDisplayValue()
	 */
	public String getDisplayValue() {
		// An empty label is treated like a missing one, so no trailing " - " is shown.
		if ((null != label) && (label.length () != 0)) {
			return DISPLAY_VALUE.format(new Object[]{displayName, label});
		}
		return displayName;
	}

	/**
	 * @return the index
	 */
	public final int getIndex() {
		return index;
	}

	/**
	 * @return the label
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * @return the modeCallActions
	 */
	public final CallCascadeItem[] getModeCallActions() {
		return modeCallActions;
	}

	/**
	 * @return the password
	 */
	public final String getPassword() {
		return password;
	}

	/**
	 * @return the subscribers
	 */
	public final VoicemailList getSubscribers() {
		return subscribers;
	}

	/**
	 * @return the active
	 */
	public final boolean isActive() {
		return active;
	}

	/**
	 * @param active the active to set
	 */
	public final void setActive(final boolean active) {
		this.active = active;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public final void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @param index the index to set
	 */
	public final void setIndex(final int index) {
		this.index = index;
	}

	/**
	 * @param label the label to set
	 */
	public final void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * @param modeCallActions the modeCallActions to set
	 */
	public final void setModeCallActions(final CallCascadeItem[] modeCallActions) {
		this.modeCallActions = modeCallActions;
	}

	/**
	 * @param password the password to set
	 */
	public final void setPassword(final String password) {
		this.password = password;
	}

	/**
	 * @param subscribers the subscribers to set
	 */
	public final void setSubscribers(final VoicemailList subscribers) {
		this.subscribers = subscribers;
	}

	/**
	 * @return the uniqueDisplayNameList
	 */
	public List<Object> getUniqueDisplayNameList() {
		return uniqueDisplayNameList;
	}

	/**
	 * @param uniqueDisplayNameList the uniqueDisplayNameList to set
	 */
	public void setUniqueDisplayNameList(final List<Object> uniqueDisplayNameList) {
		this.uniqueDisplayNameList = uniqueDisplayNameList;
	}

	/**
	 * @return the dialPlanMode
	 */
	public DialPlanMode getDialPlanMode() {
		return dialPlanMode;
	}

	/**
	 * @param dialPlanMode the dialPlanMode to set
	 */
	public void setDialPlanMode(final DialPlanMode dialPlanMode) {
		this.dialPlanMode = dialPlanMode;
	}

	/* (non-Javadoc)
	 * @see com.welvotor.phoenix.model.DisableRulesProvider#getDisableRules()
	 */
	@Override
	public DisabledRule[] getDisableRules() {
	    // The same static array is returned to every caller, so changing its elements affects
	    // every instance.
	    return DISABLED_RULES;
    }

	/* (non-Javadoc)
	 * @see com.welvotor.phoenix.model.ValidationRulesProvider#getValidationRules()
	 */
	@SuppressWarnings("unchecked")
    @Override
	public RulesSource getValidationRules()
	{
		DefaultRulesSource rulesSource = new DefaultRulesSource();
		// Subscribers must be non-empty, the display name must fit the VM_LIST rules for the
		// current dial plan mode, and it must be unique among entries, with that last check
		// applied only while "active" is true.
		Rules rules = new Rules (getClass ());

		rules.add (new NotEmptyConstraint ("subscribers.voicemails"));
		rules.add (new DisplayNameConstraint (DisplayNameType.VM_LIST, "displayName", "dialPlanMode"));
		// Wrapping the uniqueness check in the "active" condition lets inactive entries keep
		// duplicate or stale names without failing validation.
		rules.add (new UniqueDisplayNameConstraint (DisplayNameType.VM_LIST, "displayName", "uniqueDisplayNameList", new WrappingPropertyConstraint ("active", Constraints.instance ().eq (Boolean.TRUE))));

		rulesSource.addRules(rules);
		return rulesSource;
	}
}
