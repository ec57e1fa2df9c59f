/*
 * One named numeric access code row, which supplies disable rules, validation rules and input
 * filters for its name and code fields. The static allNames list and the weakly held
 * accessCodeList are shared by all instances. They feed the name browse list and the uniqueness
 * checks. The invalid codes come from the country's emergency numbers. The static setters have to
 * be called before the getters that read them are used.
 */
package com.welvotor.phoenix.permissions;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.ui.filters.AndTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.NumberTextComponentFilter;
import com.welvotor.phoenix.constraints.IfNotEmptyConstraint;
import com.welvotor.phoenix.constraints.IfThenConstraint;
import com.welvotor.phoenix.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.constraints.NotInListConstraint;
import com.welvotor.phoenix.constraints.UniqueValueConstraint;
import com.welvotor.phoenix.constraints.WrappingPropertyConstraint;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.factory.Constraints;
import org.springframework.rules.support.DefaultRulesSource;

public class AccessCode implements DisableRulesProvider, ValidationRulesProvider, ComponentFilterProvider {

	/**
	 * The no-arg constructor sets -1. id is the key property handed to both UniqueValueConstraint
	 * rules.
	 */
	private final int id;
	private String name;
	private String code;
	private TSCountryInformation countryInfo;

	/**
	 * Static, so every instance returns the same list through the instance getter getAllNames.
	 */
	private static List<String> allNames = new ArrayList<String>();
	private static WeakReference<List<AccessCode>> accessCodeList;

	public AccessCode() {
		id = -1;
	}

	public AccessCode(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode( String code ) {
		this.code = code;
	}
	
	public List<String> getAllNames() {
		return allNames;
	}

	public static void setAllNames(List<String> allNames) {
		AccessCode.allNames = allNames;
	}

	/**
	 * setAccessCodeList must have been called first, or accessCodeList is null and this throws
	 * NullPointerException; once the list has been garbage-collected this returns null.
	 */
	public List<AccessCode> getAccessCodeList() {
		return accessCodeList.get();
	}

	
	public static void setAccessCodeList(List<AccessCode> accessCodeList) {
		// held through a weak reference, so this model does not keep the list alive
		AccessCode.accessCodeList = new WeakReference<List<AccessCode>> ( accessCodeList );
	}

	public TSCountryInformation getCountryInfo() {
		return countryInfo;
	}

	public void setCountryInfo(TSCountryInformation countryInfo) {
		this.countryInfo = countryInfo;
	}

	/**
	 * The emergency numbers of the current country, which may not be used as codes.
	 */
	public String[] getInvalidCodes() {
		if (countryInfo != null) {
			// Comma split without trimming: "112, 911" yields "112" and " 911" with a leading
			// space.
			return countryInfo.getCountryEmergenceNum().split(",");
		}

		return new String[0];
	}

	/**
	 * Discards the value; the invalid codes are always derived from countryInfo.
	 */
	public void setInvalidCodes(String[] invalidCodes) {
		// no op
	}

	private DisabledRule[] disabledRules = new DisabledRule[] {
			new DisabledRule("name", "..activate", Boolean.valueOf( false ) ),
			new DisabledRule("code", "..activate", Boolean.valueOf( false ) )
	};

	/**
	 * Disables the name and code fields while the parent's "activate" is false.
	 */
	@Override
	public DisabledRule[] getDisableRules() {
		return disabledRules;
	}

	@Override
	public RulesSource getValidationRules() {
		// A new rules source is built on every call.
		DefaultRulesSource rs = new DefaultRulesSource();
		Rules rules = new Rules( getClass() );
		Constraints c = Constraints.instance();

		// A non-empty code requires a non-empty name.
		rules.add(new IfThenConstraint(
				new NotEmptyConstraint("code"),
				new NotEmptyConstraint("name"),
				false));

		// name must be unique among the entries of the accessCodeList property, with id given as
		// the key property.
		rules.add(new UniqueValueConstraint(
				"name",
				"accessCodeList",
				"id",
				c.required("code")));

		// Applied only to a non-empty code. "123" fails with message key
		// Permissions.code.minLength and argument 4, while "" passes this rule.
		rules.add( new IfNotEmptyConstraint( new WrappingPropertyConstraint("code", c.minLength(4), "Permissions.code.minLength", Integer.valueOf(4)) ) ) ;

		rules.add(new UniqueValueConstraint(
				"code",
				"accessCodeList",
				"id",
				c.required("code")));

		// code must not equal any value from getInvalidCodes.
		rules.add(new NotInListConstraint(
				"code",
				"invalidCodes"));

		rs.addRules(rules);
		return rs;
	}

	@Override
	public Map<String, ComponentFilter> getComponentFilters() {
		// A new map is built on every call.
		Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();

		filters.put( "name", new LimitedDigitTextComponentFilter( 24 ) );
		// Both filters must accept the input for the code field.
		filters.put( "code", new AndTextComponentFilter(
				new NumberTextComponentFilter(),
				new LimitedDigitTextComponentFilter( 8 ) ) );

		return filters;
	}
}
