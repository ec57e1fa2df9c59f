/*
 * Models one call bridge entry as a bean and gives the form layer its field disable rules,
 * validation rules and text input filters. The loader creates each instance with its id and points
 * every instance at the shared list of bridges. The uniqueness check reads that list back through
 * the callBridgeList property. Both the disable rules and the password uniqueness rule refer to
 * the enabled property.
 */
package com.welvotor.phoenix.callbridge;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.model.HuntGroupOptions;
import com.welvotor.phoenix.common.ui.filters.AndTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.NumberTextComponentFilter;
import com.welvotor.phoenix.constraints.IfNotEmptyConstraint;
import com.welvotor.phoenix.constraints.StringLengthConstraint;
import com.welvotor.phoenix.constraints.UniqueValueConstraint;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.factory.Constraints;
import org.springframework.rules.support.DefaultRulesSource;

public class CallBridge implements DisableRulesProvider,ValidationRulesProvider, ComponentFilterProvider {

	private int id;
	private boolean enabled = false;
	private String name = "";
	private String password = "";
	/**
	 * Static, so all instances share one reference, and each setCallBridgeList call replaces it
	 * for every bridge. Being weak, it does not keep the list alive, and get() returns null once
	 * nothing else holds the list strongly.
	 */
	private static WeakReference<List<CallBridge>> parentList;
	private HuntGroupOptions huntGroupOptions = new HuntGroupOptions();

	public CallBridge() {

	}

	public CallBridge(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public HuntGroupOptions getHuntGroupOptions() {
		return huntGroupOptions;
	}

	public void setHuntGroupOptions(HuntGroupOptions huntGroupOptions) {
		this.huntGroupOptions = huntGroupOptions;
	}

	/**
	 * Requires setCallBridgeList to have run at least once, since parentList starts as null.
	 */
	public List<CallBridge> getCallBridgeList() {
		return parentList.get();
	}

	public void setCallBridgeList(List<CallBridge> callBridgeList) {
		parentList = new WeakReference<List<CallBridge>>(callBridgeList);
	}
	/**
	 * Each rule links one field (name, password or the selected hunt groups) to the enabled
	 * property with the value Boolean.FALSE.
	 */
	DisabledRule[] disabledRules = new DisabledRule[] {
			new DisabledRule("name", "enabled", Boolean.FALSE),
			new DisabledRule("password", "enabled", Boolean.FALSE),
			new DisabledRule("huntGroupOptions.selectedHuntGroups", "enabled", Boolean.FALSE),
		};

	public DisabledRule[] getDisableRules() {
		return disabledRules;
	}

	public RulesSource getValidationRules() {

		DefaultRulesSource source = new DefaultRulesSource();
		Rules rules = new Rules(this.getClass());
		Constraints c = Constraints.instance();

		// password must be between 4 and 8 characters. 
		rules.add(new IfNotEmptyConstraint(new StringLengthConstraint("password", 4, 8)));
		
		// Compares password across the callBridgeList property, the one backed by the shared
		// static list. It passes id as the identifying property and a condition that enabled
		// equals Boolean.TRUE.
		rules.add(new UniqueValueConstraint("password", "callBridgeList", "id", c.eq("enabled", Boolean.TRUE)));

		source.addRules(rules);
		
		return source;
	}

	/**
	 * Returns a new map on each call. Password gets an 8-limited LimitedDigitTextComponentFilter
	 * combined with NumberTextComponentFilter, matching the upper bound of the length rule; name
	 * gets a LimitedDigitTextComponentFilter with 24.
	 */
	public Map<String, ComponentFilter> getComponentFilters() {
		Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();
		filters.put("password", new AndTextComponentFilter(new LimitedDigitTextComponentFilter(8),
														   new NumberTextComponentFilter()));
		filters.put("name", new LimitedDigitTextComponentFilter(24));

		return filters;
	}
}
