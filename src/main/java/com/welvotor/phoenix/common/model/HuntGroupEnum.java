/*
 * Models the ten hunt groups as enum singletons whose mutable fields hold configuration shared by
 * every caller in the process. isHuntGroupActive decides which groups getActiveList returns, and
 * HuntGroupOverflow and HuntGroupOptions build their choice lists from that result. Display text
 * joins a localized prefix, the group number and the label. The static rule and filter tables tell
 * the UI which properties to disable or restrict.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.application.NotEqualsRuleComparator;
import com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesAudio.PSTN;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.DisplayValueProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public enum HuntGroupEnum implements DisplayValueProvider, ComponentFilterProvider, DisableRulesProvider
{
	HG_9, HG_81, HG_82, HG_83, HG_84, HG_85, HG_86, HG_87, HG_88, HG_NONE;
	
	private static MessageSourceAccessor messageSource;
	private boolean active = false;
	/**
	 * Field initializers run after Enum's constructor has set the name, so HG_81, for example,
	 * starts labelled "HG_81".
	 */
	private String label = toString();
	private HuntGroupType type = HuntGroupType.CO;
	private HuntGroupMode mode = HuntGroupMode.HUNTGROUP_HUNTMODE_NORMAL;
	private HuntGroupOverflow[] overflow = new HuntGroupOverflow[2];
	private List<PSTN> coList = new ArrayList<PSTN>();
	/**
	 * Static, so one list is shared by all constants, and the instance getter getAllCoList returns
	 * that same list.
	 */
	private static List<PSTN> allCoList = new ArrayList<PSTN>();
	
	static
	{
		// Runs when the enum is first used, so the services locator must already provide a
		// MessageSourceAccessor by then.
		messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	}
	
	private TSCountryInformation countryInfo;
	
	public int getId()
	{
		return this.ordinal();
	}
	
	public static HuntGroupEnum valueOf(int hgIndex)
	{
		// Inverse of getId: 0 gives HG_9 and 9 gives HG_NONE, while any value outside 0..9 throws
		// ArrayIndexOutOfBoundsException.
		return HuntGroupEnum.values()[hgIndex];
	}
	
	public String getDisplayValue()
	{
		// With a prefix message of "Hunt Group", HG_81 labelled "Sales" gives "Hunt Group 81 -
		// Sales".
		String message = messageSource.getMessage("HUNT_GROUP_LABEL");
		message += " " + getDisplayName();
		
		String label = getLabel();
		if (label != null && label.length() > 0)
			message += " - " + label;
		
		return message;
	}
	
	public static List<HuntGroupEnum> getActiveList()
	{
		ArrayList<HuntGroupEnum> activeList = new ArrayList<HuntGroupEnum>();
		for (HuntGroupEnum value : values())
		{
			if (isHuntGroupActive(value))
				activeList.add(value);	
		}
		
		return activeList;
	}
    
    public static boolean isHuntGroupActive( HuntGroupEnum huntGroup ){
        // A phone line hunt group only counts as active when it has lines assigned
        return (huntGroup.isActive() && ((huntGroup.getType() != HuntGroupType.CO) || (!huntGroup.getCoList().isEmpty())));
    }

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getDisplayName() {
		
		// HG_9 takes its number from the country settings, so countryInfo must be set before this
		// is called.
		if (this.equals(HuntGroupEnum.HG_9))
			return this.countryInfo.getCountryHuntGroup9();

		// Other groups parse the text after the prefix, so HG_84 gives 84; the suffix of HG_NONE
		// is not numeric, so parseInt throws NumberFormatException for it.
		return Integer.parseInt(this.toString().replaceFirst("HG_", ""));
	}

	public void setDisplayName(int displayName) {
		// Do nothing, because DisplayName is read-only anyway		
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public HuntGroupType getType() {
		return type;
	}

	public void setType(HuntGroupType type) 
	{
		this.type = type;		
	}

	public HuntGroupMode getMode() {
		return mode;
	}

	public void setMode(HuntGroupMode mode) {
		this.mode = mode;
	}

	public HuntGroupOverflow[] getOverflow() {
		return overflow;
	}

	public void setOverflow(HuntGroupOverflow[] overflow) {
		this.overflow = overflow;
	}

	public TSCountryInformation getCountryInfo() {
		return countryInfo;
	}

	public void setCountryInfo(TSCountryInformation countryInfo) {
		this.countryInfo = countryInfo;
	}

	public List<PSTN> getCoList() {
		return coList;
	}

	public void setCoList(List<PSTN> coList) {
		this.coList = coList;
	}
	
	public List<PSTN> getAllCoList() {
		return allCoList;
	}

	public static void setAllCoList(List<PSTN> allCoList) {
        HuntGroupEnum.allCoList = allCoList;
	}
	
	public void setOverflowList(List<HuntGroupOverflow> list) {
	    // Do nothing, because overflowList is read-only anyway		
    }
	
	public List<HuntGroupOverflow> getOverflowList()
    {
		// Lists OVERFLOW_DISABLED plus every active group except this one, so a group is never
		// offered as its own overflow target.
		return HuntGroupOverflow.getActiveList(this);
	}
	
	public Map<String, ComponentFilter> getComponentFilters() {
		// Builds a new map on each call; only the label property gets a filter, and that filter is
		// built with a limit of 24.
		Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();

		filters.put("label",new LimitedDigitTextComponentFilter(24));
		return filters;
	}

	/**
	 * The array is shared by all constants. Label, mode, type and both overflow slots are tied to
	 * active being FALSE. Mode is also tied to type, checked against CO with the not-equals
	 * comparator. Overflow[1] is tied to overflow[0] being OVERFLOW_DISABLED.
	 */
	private static DisabledRule[] disabledRules = new DisabledRule[] {
		new DisabledRule("label", "active", Boolean.FALSE),
		new DisabledRule("mode", "active", Boolean.FALSE),
		new DisabledRule("mode", "type", HuntGroupType.CO, NotEqualsRuleComparator.getInstance()),
		new DisabledRule("type", "active", Boolean.FALSE),
		new DisabledRule("overflow[0]", "active", Boolean.FALSE),
		new DisabledRule("overflow[1]", "active", Boolean.FALSE),
		new DisabledRule("overflow[1]", "overflow[0]", HuntGroupOverflow.OVERFLOW_DISABLED),
		};
	
	public DisabledRule[] getDisableRules()
	{
		return disabledRules;
	}

}
