/*
 * Model behind the administration settings: name, password, country information and allowed
 * countries, VoIP flag, admin languages, dial-zero action and dial plan mode. Besides plain
 * accessors, it supplies the form layer with per-property input filters, validation rules for the
 * password pair, and a disable rule linking confirmPassword to password. A static file-mode flag
 * is shared by every instance.
 */
package com.welvotor.phoenix.administration;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.callcascade.CallCascadeItem;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.ui.filters.AndTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.NumberTextComponentFilter;
import com.welvotor.phoenix.constraints.EqualValuesContraint;
import com.welvotor.phoenix.constraints.IfNotEmptyConstraint;
import com.welvotor.phoenix.constraints.IfThenConstraint;
import com.welvotor.phoenix.constraints.StringLengthConstraint;
import com.welvotor.phoenix.model.ChangeSupportModel;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.util.HashMap;
import java.util.Map;

import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.rules.support.DefaultRulesSource;

public class Administration extends ChangeSupportModel implements
		DisableRulesProvider, ValidationRulesProvider, ComponentFilterProvider {
	/**
	 * Static, so setting it affects all instances and every caller of isFileMode.
	 */
	private static boolean fileMode = false;

	public static final boolean isFileMode() {
		return fileMode;
	}

	public static final void setFileMode(boolean fileMode) {
		Administration.fileMode = fileMode;
	}

	private TSCountryInformation countryInfo;
	private TSCountryInformation[] allowedCountries;

	private String name;
	private String password;
	private boolean voipEnabled = false;
	/**
	 * Starts as an empty AdminLanguages so that getAdminLanguages is not null before a setter
	 * runs.
	 */
	private AdminLanguages adminLanguages = new AdminLanguages();
	private CallCascadeItem dialZeroAction;
	private DialPlanMode dialPlanMode;

	public AdminLanguages getAdminLanguages() {
		return adminLanguages;
	}

	public final TSCountryInformation[] getAllowedCountries() {
		return allowedCountries;
	}

	@Override
	public Map<String, ComponentFilter> getComponentFilters() {
		// Builds a new map on each call. Password input has to pass both the limit-of-8 filter and
		// the number filter, which the And filter combines.
		Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();
		filters.put("password", new AndTextComponentFilter(
				new LimitedDigitTextComponentFilter(8),
				new NumberTextComponentFilter()));
		filters.put("name", new LimitedDigitTextComponentFilter(24));
		return filters;
	}

	public TSCountryInformation getCountryInfo() {
		return this.countryInfo;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The confirmation field has no storage of its own: its getter returns the password and its
	 * setter keeps nothing.
	 */
	public String getConfirmPassword() {
		return password;
	}

	public void setConfirmPassword(String password) {
	}

	public String getTonePlanZero() {
		// Needs countryInfo set first. A hunt group 9 value of 9 gives "0"; any other value gives
		// "9".
		return 9 == countryInfo.getCountryHuntGroup9() ? "0" : "9";
	}

	@SuppressWarnings("unchecked")
	@Override
	public RulesSource getValidationRules() {
		DefaultRulesSource source = new DefaultRulesSource();
		Rules rules = new Rules(getClass());

		// Wraps the 4-to-8 length rule on password in IfNotEmptyConstraint. The same constraint
		// gates the equality check below through IfThenConstraint, so confirmPassword is compared
		// only when that condition holds.
		PropertyConstraint isEntered = new IfNotEmptyConstraint(
				new StringLengthConstraint("password", 4, 8));

		rules.add(isEntered);
		rules.add(new IfThenConstraint(isEntered, new EqualValuesContraint(
				"confirmPassword", "password",
				"Administration.confirmPassword.error")));
		source.addRules(rules);
		return source;
	}

	public boolean isVoipEnabled() {
		return this.voipEnabled;
	}

	public void setAdminLanguages(AdminLanguages adminLanguages) {
		this.adminLanguages = adminLanguages;
	}

	public final void setAllowedCountries(
			TSCountryInformation[] allowedCountries) {
		this.allowedCountries = allowedCountries;
	}

	public void setCountryInfo(TSCountryInformation countryInfo) {
		this.countryInfo = countryInfo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVoipEnabled(boolean voipEnabled) {
		this.voipEnabled = voipEnabled;
	}

	public final CallCascadeItem getDialZeroAction() {
		return dialZeroAction;
	}

	public final void setDialZeroAction(CallCascadeItem dialZeroAction) {
		this.dialZeroAction = dialZeroAction;
	}

	public final DialPlanMode getDialPlanMode() {
		return dialPlanMode;
	}

	public void setDialPlanMode(DialPlanMode dialPlanMode) {
		this.dialPlanMode = dialPlanMode;
	}

	/**
	 * One shared array for all instances, returned as is by getDisableRules.
	 */
	private static final DisabledRule[] disabledRules = new DisabledRule[] { new DisabledRule(
			"confirmPassword", "password", "") };

	@Override
	public DisabledRule[] getDisableRules() {
		return Administration.disabledRules;
	}
}
