/*
 * A ring group's editable settings: display name, group name, ring pattern, extension list, call
 * handling options, enabled and queued flags, and a position index. Binding and UI code reads the
 * same object in several ways: component filters restrict input, disable rules are keyed by
 * property and the enabled flag, validation rules check the extensions and display name, and the
 * display value and toString label it. The index feeds toString, the context and change-set index,
 * and the format arguments of the call handling options, so changing it changes each of those.
 */
package com.welvotor.phoenix.ringgroups;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.model.CallHandlingOptions;
import com.welvotor.phoenix.common.model.DelayedLoadable;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.LimitedValueNumberTextComponentFilter;
import com.welvotor.phoenix.constraints.DisplayNameConstraint;
import com.welvotor.phoenix.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.constraints.UniqueDisplayNameConstraint;
import com.welvotor.phoenix.constraints.WrappingPropertyConstraint;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.DisplayValueProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.factory.Constraints;
import org.springframework.rules.support.DefaultRulesSource;

public class RingGroup implements DisableRulesProvider, ComponentFilterProvider, DisplayValueProvider, DelayedLoadable,
		ValidationRulesProvider {
	/**
	 * Rules for this class's own properties, each keyed to the "enabled" property and
	 * Boolean.FALSE; getDisableRules appends them after the call handling option rules.
	 */
	private static DisabledRule[] disabledRules = {
			new DisabledRule("displayName", "enabled", Boolean.FALSE),
			new DisabledRule("groupName", "enabled", Boolean.FALSE),
			new DisabledRule("ringPattern", "enabled", Boolean.FALSE),
			new DisabledRule("extensionList.extensions", "enabled", Boolean.FALSE)
	};
	/**
	 * Static cache shared by every instance; it is filled on the first getDisableRules call from
	 * that instance's callHandlingOptions and then returned unchanged.
	 */
	private static DisabledRule[] allDisableRules = null;
	// 0 - display name, 1 - group name
	private static final MessageFormat DISPLAY_VALUE = new MessageFormat(
			"{0} - {1}");
	/**
	 * Identifies the group by position; the index is passed as an Integer, so MessageFormat
	 * applies locale number formatting (1234 becomes "RG_POS1,234" in an English locale).
	 */
	private static final MessageFormat TO_STRING = new MessageFormat(
			"RG_POS{0}");
	/**
	 * Used instead of TO_STRING when the group is queued, e.g. index 3 gives "QUEUE-RG_POS3".
	 */
	private static final MessageFormat TO_QSTRING = new MessageFormat(
			"QUEUE-RG_POS{0}");
	/**
	 * Instance attributes
	 */
	private CallHandlingOptions callHandlingOptions;
	private String displayName;
	private boolean enabled;
	private List<Integer> enabledBoxes;
	private boolean fullyLoaded;
	private String groupName;
	private int index;

	private boolean queued;
	private RingPattern ringPattern;
	private ExtensionList extensionList;
	private List<Object> uniqueDisplayNameList;
	private DialPlanMode dialPlanMode;

	public RingGroup() {
		// -1 is the index used when no position is given.
		this(-1);
	}

	public RingGroup(int index) {
		super();
		// Each new group starts with fresh call handling options, no enabled boxes, an empty
		// extension list and the regular ring pattern.
		this.callHandlingOptions = new CallHandlingOptions();
		enabledBoxes = new ArrayList<Integer>();
		fullyLoaded = false;
		this.index = index;
		queued = false;
		ringPattern = RingPattern.RINGPATTERN_REG;
		extensionList = new ExtensionList();
	}

	public CallHandlingOptions getCallHandlingOptions() {
		// Before returning, stamps the current index into the options' format arguments so they
		// follow any later setIndex.
		Object[] args = { getIndex() };
		callHandlingOptions.setFormatArgs(args);
		return callHandlingOptions;
	}

	public Map<String, ComponentFilter> getComponentFilters() {
		Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();
		// displayName accepts only a number from 0 to 99999.
		filters.put("displayName",
				new LimitedValueNumberTextComponentFilter(0, 99999));
		filters.put("groupName",
				new LimitedDigitTextComponentFilter(24));
		return filters;
	}

	public DisabledRule[] getDisableRules() {
		// Built once: the call handling option rules come first, then this class's four rules,
		// copied into a single array.
		if (null == allDisableRules) {
			DisabledRule[] rules = callHandlingOptions.getDisableRules();
			allDisableRules = new DisabledRule[rules.length + disabledRules.length];
			System.arraycopy(rules, 0, allDisableRules, 0, rules.length);
			System.arraycopy(disabledRules, 0, allDisableRules, rules.length,
					disabledRules.length);
		}

		return allDisableRules;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDisplayValue() {
		// With no group name the display value is just the display name; otherwise displayName
		// "100" and groupName "Sales" give "100 - Sales".
		if ((null == groupName) || (groupName.length() == 0))
			return displayName;

		return DISPLAY_VALUE.format(new Object[] { displayName, groupName });
	}

	public List<Integer> getEnabledBoxes() {
		return enabledBoxes;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getIndex() {
		return index;
	}

	public RingPattern getRingPattern() {
		return ringPattern;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isFullyLoaded() {
		return fullyLoaded;
	}

	public boolean isQueued() {
		return queued;
	}

	public void setCallHandlingOptions(CallHandlingOptions callHandlingOptions) {
		this.callHandlingOptions = callHandlingOptions;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}

	public void setEnabledBoxes(List<Integer> enabledBoxes) {
		this.enabledBoxes = enabledBoxes;
	}

	public void setExtensions(List<String> extensions) {

	}

	public void setFullyLoaded(boolean fullyLoaded) {
		this.fullyLoaded = fullyLoaded;
	}

	public void setGroupName(String name) {
		this.groupName = name;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setQueued(boolean queued) {
		this.queued = queued;
	}

	public void setRingPattern(RingPattern ringPattern) {
		this.ringPattern = ringPattern;
	}

	public String getContext() {
		// The context is the same position label as toString, so it changes with index and queued.
		return toString();
	}

	public String toString() {
		if (queued == true) {
			return TO_QSTRING.format(new Object[] { Integer.valueOf(index) });
		}

		return TO_STRING.format(new Object[] { Integer.valueOf(index) });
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
	
	public final ExtensionList getExtensionList() {
		return extensionList;
	}

	public final void setExtensionList(ExtensionList extensionList) {
		this.extensionList = extensionList;
	}

	@Override
	public RulesSource getValidationRules() {
		DefaultRulesSource source = new DefaultRulesSource();
		// Three rules: the extension list must not be empty, the display name is checked as a ring
		// group name against dialPlanMode, and it must be unique within uniqueDisplayNameList.
		Rules rules = new Rules(getClass());
		rules.add(new NotEmptyConstraint("extensionList.extensions"));
		rules.add(new DisplayNameConstraint(DisplayNameType.RG, "displayName",
				"dialPlanMode"));
		rules.add(new UniqueDisplayNameConstraint(DisplayNameType.RG,
				"displayName", "uniqueDisplayNameList",
				new WrappingPropertyConstraint("enabled", Constraints
						.instance().eq(true))));

		source.addRules(rules);
		return source;
	}

	public int getChangeSetProviderIndex() {
		return getIndex();
	}

}
