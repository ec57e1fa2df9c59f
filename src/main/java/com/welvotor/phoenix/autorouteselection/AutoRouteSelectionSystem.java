/*
 * A bean for system-wide auto route selection settings: the enabled flag, the idt choice (SEC_3 by
 * default), hunt group options, country information and the list of entries. It also supplies one
 * disable rule linking idt to enabled.
 */
package com.welvotor.phoenix.autorouteselection;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.model.HuntGroupOptions;
import com.welvotor.phoenix.model.DisableRulesProvider;

import java.util.List;

public class AutoRouteSelectionSystem implements DisableRulesProvider{
	/**
	 * Sixteen constants, SEC_3 to SEC_18, all offered in the idt combo box and stored through
	 * EnumDataAccessType.
	 */
	public enum IDTTypes{
		SEC_3,
		SEC_4,
		SEC_5,
		SEC_6,
		SEC_7,
		SEC_8,
		SEC_9,
		SEC_10,
		SEC_11,
		SEC_12,
		SEC_13,
		SEC_14,
		SEC_15,
		SEC_16,
		SEC_17,
		SEC_18,
		;
	}

	/**
	 * Created eagerly, because the loader fills it first and hands this same instance to every
	 * entry it builds.
	 */
	private HuntGroupOptions huntGroupOptions = new HuntGroupOptions();
	private boolean enabled;
	private IDTTypes idt = IDTTypes.SEC_3;

	private List<AutoRouteSelection> autoRouteSelections;


	public HuntGroupOptions getHuntGroupOptions() {
		return huntGroupOptions;
	}

	public void setHuntGroupOptions(HuntGroupOptions huntGroupOptions) {
		this.huntGroupOptions = huntGroupOptions;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public IDTTypes getIdt() {
		return idt;
	}

	public void setIdt(IDTTypes idt) {
		this.idt = idt;
	}

	public List<AutoRouteSelection> getAutoRouteSelections() {
		return autoRouteSelections;
	}

	public void setAutoRouteSelections(
			List<AutoRouteSelection> actions) {
		this.autoRouteSelections = actions;
	}


	private TSCountryInformation countryInfo;

	public TSCountryInformation getCountryInfo() {
		return countryInfo;
	}

	public void setCountryInfo(TSCountryInformation countryInfo) {
		this.countryInfo = countryInfo;
	}
	
	/**
	 * One rule relating "idt" to "enabled" with the value false. The same array is returned on
	 * every call.
	 */
	DisabledRule[] disabledRules = {
			new DisabledRule("idt", "enabled", Boolean.valueOf(false)),
	};
	
	public DisabledRule[] getDisableRules() {
		return disabledRules;
	}


}
