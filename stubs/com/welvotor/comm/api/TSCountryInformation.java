// Stand-in for the unit's communication library (com.welvotor.comm.api): the telephony data of one
// country (dialling code, names, region, defaults for lines, flash, DTMF and time zone).
package com.welvotor.comm.api;

public interface TSCountryInformation {

	int getCountryCode();

	/** Name used in message keys ("COUNTRY_" + name). */
	String getCountryName();

	String getCountryShortname();

	/** Two letters naming the sales region (US, UK, CE, AU, ZA, SG, ME, SU, IL). */
	String getRegionSuffix();

	/** Comma-separated country codes that a unit of this country may be set to. */
	String getAllowedCountries();

	/** Comma-separated emergency numbers. */
	String getCountryEmergenceNum();

	boolean getCountryIsLineReversalActive();

	/** Index of the line impedance (0 is 600 ohm, 1 is complex). */
	int getCountryCOImpedence();

	/** Index of the default time zone in the program's time zone list. */
	int getCountrynDefTimeZoneIndex();

	/** Number that hunt group 9 is dialled as. */
	int getCountryHuntGroup9();

	/** Comma-separated carrier names. */
	String getSupportedCarriers();

	int getCountryIncoming_Line_Rev_Default();

	int getCountryOutgoing_Line_Rev_Default();

	/** Comma-separated DTMF tone lengths in milliseconds. */
	String getCountryDTMF_ON();

	int getCountryDTMF_ON_default_idx();

	String getCountryDTMF_OFF();

	int getCountryDTMF_OFF_default_idx();

	/** Comma-separated flash lengths in milliseconds. */
	String getCountryFlash_Min();

	int getCountryFlash_Min_default_idx();

	String getCountryFlash_Max();

	int getCountryFlash_Max_default_idx();

	String getCountryFlash_Trans();

	int getCountryFlash_Trans_default_idx();

	/** Comma-separated disconnect clear times in milliseconds. */
	String getCountryDisconnect_Clear();

	int getCountryDisconnect_Clear_default_idx();
}
