/*
 * Holds the prompted-callback settings: on/off flags, a callback number, an optional dial prefix
 * and password, and hunt-group options. Besides the values, it gives the form layer three kinds of
 * per-property metadata: disable rules linking fields to a controlling boolean, validation
 * constraints, and input filters that limit the characters a user can type. Rules, filters and the
 * loader's table all refer to properties by their string names, so renaming a property means
 * changing every one of those strings too.
 */
package com.welvotor.phoenix.promptedcallback;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.model.HuntGroupOptions;
import com.welvotor.phoenix.common.ui.filters.AndTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.CustomCharTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.LimitedValueNumberTextComponentFilter;
import com.welvotor.phoenix.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.constraints.StringLengthConstraint;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.util.HashMap;
import java.util.Map;

import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.support.DefaultRulesSource;

public class PromptedCallBack implements DisableRulesProvider,
		ComponentFilterProvider, ValidationRulesProvider {

	private boolean active = false;
	private boolean allowCallbridge = false;
	private boolean useAnnouncement = false;
	/**
	 * The text properties start as empty strings rather than null.
	 */
	private String number = "";
	private boolean usePrefix = false;
	private String prefix = "";
	private boolean usePassword = false;
	private String password = "";
	/**
	 * This is created up front because the loader fills it in place through getHuntGroupOptions()
	 * instead of setting a new instance.
	 */
	private HuntGroupOptions huntGroupOptions = new HuntGroupOptions();

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isAllowCallbridge() {
		return allowCallbridge;
	}

	public void setAllowCallbridge(boolean allowCallbridge) {
		this.allowCallbridge = allowCallbridge;
	}

	public boolean isUseAnnouncement() {
		return useAnnouncement;
	}

	public void setUseAnnouncement(boolean useAnnouncement) {
		this.useAnnouncement = useAnnouncement;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public boolean isUsePrefix() {
		return usePrefix;
	}

	public void setUsePrefix(boolean usePrefix) {
		this.usePrefix = usePrefix;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public boolean isUsePassword() {
		return usePassword;
	}

	public void setUsePassword(boolean usePassword) {
		this.usePassword = usePassword;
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
	 * Each entry pairs a target property with a controlling property and the value false. Prefix
	 * and password appear twice, once under their own use flag and once under active, so both
	 * conditions apply to them. Every other property except active and huntGroupOptions is tied to
	 * active alone; the form builds the huntGroupOptions rule itself.
	 */
	DisabledRule[] disabledRules = {
			new DisabledRule("prefix", "usePrefix", false),
			new DisabledRule("password", "usePassword", false),
			new DisabledRule("allowCallbridge", "active", false),
			new DisabledRule("useAnnouncement", "active", false),
			new DisabledRule("number", "active", false),
			new DisabledRule("usePrefix", "active", false),
			new DisabledRule("prefix", "active", false),
			new DisabledRule("usePassword", "active", false),
			new DisabledRule("password", "active", false) };

	@Override
	public DisabledRule[] getDisableRules() {
		// Returns the instance's own array, so a caller that changes an element changes it for
		// this model.
		return disabledRules;
	}

	@Override
	public RulesSource getValidationRules() {
		// A new rules source is built on each call, holding one Rules set keyed by this class.
		DefaultRulesSource source = new DefaultRulesSource();
		Rules rules = new Rules(getClass());
		rules.add(new NotEmptyConstraint("number"));
		rules.add(new NotEmptyConstraint("prefix"));
		// The length check allows 4 to 8 characters, so "123" fails and "12345678" passes. The
		// filter below takes 0 and 99999999 as its bounds, and the upper bound also has 8 digits.
		rules.add(new StringLengthConstraint("password", 4, 8));
		source.addRules(rules);
		return source;
	}

	@Override
	public Map<String, ComponentFilter> getComponentFilters() {
		Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();
		filters.put("password", new LimitedValueNumberTextComponentFilter(0,
				99999999));
		// Prefix and number share the same allowed characters: digits, '*', '#', ',', 'w' and '-'.
		// The And filter combines this with a limit of 24 from LimitedDigitTextComponentFilter.
		filters.put("prefix", new AndTextComponentFilter(
				new CustomCharTextComponentFilter(new char[] { ',', 'w', '-',
						'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '*',
						'#' }), new LimitedDigitTextComponentFilter(24)));
		filters.put("number", new AndTextComponentFilter(
				new CustomCharTextComponentFilter(new char[] { ',', 'w', '-',
						'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '*',
						'#' }), new LimitedDigitTextComponentFilter(24)));

		return filters;
	}

}
