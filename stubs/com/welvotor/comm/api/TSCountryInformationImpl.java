// Stand-in for the unit's communication library (com.welvotor.comm.api): country data for the
// countries that the program's country list names; an unknown code gets the data of code 1.
package com.welvotor.comm.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class TSCountryInformationImpl implements TSCountryInformation {

	/** Line reversal pattern values, as the program translates them. */
	private static final int REV_IGNORE = 0;
	private static final int REV_SEIZURE_AND_ANSWER = 43690;

	private static final class Row {
		final int code;
		final String name;
		final String shortname;
		final String region;
		final int timeZone;
		final String emergency;
		final boolean lineReversal;
		final int impedance;
		final int huntGroup9;
		final String carriers;

		Row(int code, String name, String shortname, String region, int timeZone, String emergency,
				boolean lineReversal, int impedance, int huntGroup9, String carriers) {
			this.code = code;
			this.name = name;
			this.shortname = shortname;
			this.region = region;
			this.timeZone = timeZone;
			this.emergency = emergency;
			this.lineReversal = lineReversal;
			this.impedance = impedance;
			this.huntGroup9 = huntGroup9;
			this.carriers = carriers;
		}

		boolean isNorthAmerican() {
			return "US".equals(region);
		}
	}

	private static final Map<Integer, Row> ROWS = new LinkedHashMap<Integer, Row>();

	private static void add(Row row) {
		ROWS.put(row.code, row);
	}

	static {
		add(new Row(1, "USA", "US", "US", 35, "911", false, 0, 9, "Standard"));
		add(new Row(52, "Mexico", "MX", "US", 30, "066,911", false, 0, 9, "Standard"));
		add(new Row(1809, "Dominican_Republic", "DO", "US", 55, "911", false, 0, 9, "Standard"));
		add(new Row(10, "Central_America_Default", "CA", "SU", 30, "911", false, 0, 9, "Standard"));
		add(new Row(5, "South_America_Default", "SA", "SU", 65, "911", false, 0, 9, "Standard"));
		add(new Row(56, "Chile", "CL", "SU", 56, "131,132,133", false, 0, 9, "Standard"));
		add(new Row(57, "Columbia", "CO", "SU", 45, "123", false, 0, 9, "Standard"));
		add(new Row(58, "Venezuela", "VE", "SU", 312, "171", false, 0, 9, "Standard"));
		add(new Row(44, "United_Kingdom", "GB", "UK", 85, "999,112", true, 1, 9, "BT,Other"));
		add(new Row(353, "Ireland", "IE", "UK", 85, "999,112", true, 1, 9, "Standard"));
		add(new Row(3, "Europe_Default", "EU", "CE", 105, "112", true, 1, 0, "Standard"));
		add(new Row(701, "Europe_Default_1", "E1", "CE", 105, "112", true, 1, 0, "Standard"));
		add(new Row(702, "Europe_Default_2", "E2", "CE", 105, "112", true, 1, 0, "Standard"));
		add(new Row(703, "Europe_Default_3", "E3", "CE", 105, "112", true, 1, 0, "Standard"));
		add(new Row(704, "Europe_Default_4", "E4", "CE", 105, "112", true, 1, 0, "Standard"));
		add(new Row(705, "Europe_Default_5", "E5", "CE", 105, "112", true, 1, 0, "Standard"));
		add(new Row(357, "Cyprus", "CY", "CE", 130, "112,199", true, 1, 0, "Standard"));
		add(new Row(33, "France", "FR", "CE", 105, "112,15,17,18", true, 1, 0, "Standard"));
		add(new Row(30, "Greece", "GR", "CE", 130, "112,100,166", true, 1, 0, "Standard"));
		add(new Row(351, "Portugal", "PT", "CE", 85, "112", true, 1, 0, "Standard"));
		add(new Row(34, "Spain", "ES", "CE", 105, "112", true, 1, 0, "Standard"));
		add(new Row(43, "Austria", "AT", "CE", 110, "112,133,144", true, 1, 0, "Standard"));
		add(new Row(32, "Belgium", "BE", "CE", 105, "112,100,101", true, 1, 0, "Standard"));
		add(new Row(36, "Hungary", "HU", "CE", 95, "112,104,107", true, 1, 0, "Standard"));
		add(new Row(371, "Latvia", "LV", "CE", 125, "112", true, 1, 0, "Standard"));
		add(new Row(40, "Romania", "RO", "CE", 130, "112", true, 1, 0, "Standard"));
		add(new Row(90, "Turkey", "TR", "CE", 130, "112,155,110", true, 1, 0, "Standard"));
		add(new Row(6, "Middle_East_Default", "ME", "ME", 150, "112,999", false, 1, 0, "Standard"));
		add(new Row(98, "Iran", "IR", "ME", 160, "110,115,125", false, 1, 0, "Standard"));
		add(new Row(961, "Lebanon", "LB", "ME", 302, "112,140", false, 1, 0, "Standard"));
		add(new Row(966, "Saudi_Arabia", "SA", "ME", 150, "999,997,998", false, 1, 0, "Standard"));
		add(new Row(971, "UAE", "AE", "ME", 165, "999,998,997", false, 1, 0, "Standard"));
		add(new Row(972, "Israel", "IL", "IL", 135, "100,101,102", true, 1, 0, "Standard"));
		add(new Row(27, "South_Africa", "ZA", "ZA", 140, "10111,10177,112", true, 1, 0, "Telkom,Neotel"));
		add(new Row(260, "Zambia", "ZM", "ZA", 140, "999,112", true, 1, 0, "Standard"));
		add(new Row(61, "Australia", "AU", "AU", 255, "000,112", true, 1, 0, "Telstra,Optus"));
		add(new Row(64, "New_Zealand", "NZ", "AU", 290, "111", true, 1, 0, "Standard"));
		add(new Row(679, "Fiji", "FJ", "AU", 285, "911,917", true, 1, 0, "Standard"));
		add(new Row(60, "Malaysia", "MY", "SG", 215, "999,112", true, 1, 0, "Standard"));
		add(new Row(65, "Singapore", "SG", "SG", 215, "999,995", true, 1, 0, "Standard"));
		add(new Row(66, "Thailand", "TH", "SG", 205, "191,199,1669", true, 1, 0, "Standard"));
		add(new Row(63, "Philippines", "PH", "SG", 215, "911,117", true, 1, 0, "Standard"));
	}

	/** Default country code of each region of the program's region list. */
	private static final Map<String, String> REGION_DEFAULTS = new LinkedHashMap<String, String>();

	static {
		REGION_DEFAULTS.put("Africa", "27");
		REGION_DEFAULTS.put("Asean", "65");
		REGION_DEFAULTS.put("Australia_Oceania", "61");
		REGION_DEFAULTS.put("Central_America", "10");
		REGION_DEFAULTS.put("Europe", "3");
		REGION_DEFAULTS.put("IsraelAsARegion", "972");
		REGION_DEFAULTS.put("Middle_East_and_North_Africa", "6");
		REGION_DEFAULTS.put("North_America_and_Carribean", "1");
		REGION_DEFAULTS.put("South_America", "5");
	}

	private final Row row;

	public TSCountryInformationImpl(int countryCode) {
		Row found = ROWS.get(countryCode);
		this.row = found != null ? found : ROWS.get(1);
	}

	/** The default country code (as text) of a region named as in the program's region list; "1" for any other. */
	public static String getDefaultCountryCodeForRegion(String region) {
		String code = region == null ? null : REGION_DEFAULTS.get(region.trim());
		return code != null ? code : "1";
	}

	public int getCountryCode() {
		return row.code;
	}

	public String getCountryName() {
		return row.name;
	}

	public String getCountryShortname() {
		return row.shortname;
	}

	public String getRegionSuffix() {
		return row.region;
	}

	public String getAllowedCountries() {
		StringBuilder codes = new StringBuilder();
		for (Row other : ROWS.values()) {
			if (other.region.equals(row.region)) {
				if (codes.length() > 0) {
					codes.append(',');
				}
				codes.append(other.code);
			}
		}
		return codes.toString();
	}

	public String getCountryEmergenceNum() {
		return row.emergency;
	}

	public boolean getCountryIsLineReversalActive() {
		return row.lineReversal;
	}

	public int getCountryCOImpedence() {
		return row.impedance;
	}

	public int getCountrynDefTimeZoneIndex() {
		return row.timeZone;
	}

	public int getCountryHuntGroup9() {
		return row.huntGroup9;
	}

	public String getSupportedCarriers() {
		return row.carriers;
	}

	public int getCountryIncoming_Line_Rev_Default() {
		return row.lineReversal ? REV_SEIZURE_AND_ANSWER : REV_IGNORE;
	}

	public int getCountryOutgoing_Line_Rev_Default() {
		return row.lineReversal ? REV_SEIZURE_AND_ANSWER : REV_IGNORE;
	}

	public String getCountryDTMF_ON() {
		return "40,50,60,70,80";
	}

	public int getCountryDTMF_ON_default_idx() {
		return row.isNorthAmerican() ? 0 : 1;
	}

	public String getCountryDTMF_OFF() {
		return "40,50,60,70,80";
	}

	public int getCountryDTMF_OFF_default_idx() {
		return row.isNorthAmerican() ? 0 : 1;
	}

	public String getCountryFlash_Min() {
		return "40,80,100,150,200";
	}

	public int getCountryFlash_Min_default_idx() {
		return row.isNorthAmerican() ? 4 : 1;
	}

	public String getCountryFlash_Max() {
		return "130,300,600,800,1000,1200";
	}

	public int getCountryFlash_Max_default_idx() {
		return row.isNorthAmerican() ? 5 : 1;
	}

	public String getCountryFlash_Trans() {
		return "80,100,300,600";
	}

	public int getCountryFlash_Trans_default_idx() {
		return row.isNorthAmerican() ? 3 : 1;
	}

	public String getCountryDisconnect_Clear() {
		return "100,250,350,500,700,1000";
	}

	public int getCountryDisconnect_Clear_default_idx() {
		return row.isNorthAmerican() ? 2 : 4;
	}

	@Override
	public String toString() {
		return row.name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TSCountryInformation && ((TSCountryInformation) obj).getCountryCode() == row.code;
	}

	@Override
	public int hashCode() {
		return row.code;
	}
}
