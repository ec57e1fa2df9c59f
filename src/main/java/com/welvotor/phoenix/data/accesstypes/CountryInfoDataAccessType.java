/*
 * Turns a numeric country code from the database into a TSCountryInformation and writes the code
 * back as decimal text. Built objects are reused from a static map keyed by code. The constructor
 * is private, so the one shared instance is reached through instance().
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.comm.api.TSCountryInformationImpl;
import com.welvotor.phoenix.data.DataAccessType;

import java.util.WeakHashMap;

public class CountryInfoDataAccessType extends DataAccessType<TSCountryInformation> {

	private static final CountryInfoDataAccessType INSTANCE = new CountryInfoDataAccessType();

	// Keep a simple cache
	private static WeakHashMap<Integer, TSCountryInformation> cache = new WeakHashMap<Integer, TSCountryInformation>();

	private CountryInfoDataAccessType() {
	}

	@Override
	public TSCountryInformation translateValueForModel(String path, String dbValue) {

		// Unparsable, empty or null input falls back to code 1, so "abc" gives the information for
		// code 1.
		int countryCode = 1;

		try {
			countryCode = Integer.parseInt(dbValue);
		}
		catch (Exception e) {
			// keep the default country code
		}

		// The map holds its keys weakly, so the garbage collector can drop entries; a miss just
		// builds and stores a fresh object.
		if (cache.containsKey(countryCode)) {
			return cache.get(countryCode);
		}
		else {
			TSCountryInformation info = new TSCountryInformationImpl(countryCode);
			cache.put(countryCode, info);
			return info;
		}

	}

	@Override
	public String translateValueForDB(String path, TSCountryInformation value) {
		return String.valueOf(value.getCountryCode());
	}

	public static CountryInfoDataAccessType instance() {
		return INSTANCE;
	}

}
