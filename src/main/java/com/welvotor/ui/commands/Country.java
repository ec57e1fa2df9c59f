/*
 * Lists the selectable countries and maps a numeric code back to a constant. Each constant carries
 * a Region, a numeric code and a default prompt file name. ExplicitCheckCountryCommand uses the
 * region to filter its country list, passes the code on as the country code setting, and compares
 * the prompt name with the prompts loaded on the system. Codes are not unique, so a lookup by code
 * returns the earliest declared constant that holds it.
 */
package com.welvotor.ui.commands;

public enum Country {
	
	/**
	 * Country_None is what getCountryFromCode returns when no code matches, and it is the picker's
	 * unselected value.
	 */
	Country_None(Region.Region_None, 0, "ENGLISH.TLP"),
	
	South_Africa(Region.Africa, 27, "BRITISH.TLP"),
	Zambia(Region.Africa, 260, "BRITISH.TLP"),
	
	Australia(Region.Australia_Oceania, 61, "BRITISH.TLP"),
	New_Zealand(Region.Australia_Oceania, 64, "BRITISH.TLP"),
	Fiji(Region.Australia_Oceania, 679, "BRITISH.TLP"),
	
	/**
	 * Three Central America entries share code 10, so getCountryFromCode(10) returns
	 * Central_America_Default, never El_Salvador or Honduras.
	 */
	Central_America_Default(Region.Central_America, 10, "SPANISH.TLP"),
	El_Salvador(Region.Central_America, 10, "SPANISH.TLP"),
	Honduras(Region.Central_America, 10, "SPANISH.TLP"),
	
	Europe_Default(Region.Europe, 3, "BRITISH.TLP"),
	Cyprus(Region.Europe, 357, "BRITISH.TLP"),
	France(Region.Europe, 33, "FRENCH.TLP"),
	Greece(Region.Europe, 30, "GREEK.TLP"),
	Ireland(Region.Europe, 353, "BRITISH.TLP"),
	Portugal(Region.Europe, 351, "BRITISH.TLP"),
	Spain(Region.Europe, 34, "SPANISH.TLP"),
	United_Kingdom(Region.Europe, 44, "BRITISH.TLP"),
	
	Middle_East_Default(Region.Middle_East_and_North_Africa, 6, "BRITISH.TLP"),
	Iran(Region.Middle_East_and_North_Africa, 98, "BRITISH.TLP"),
	Lebanon(Region.Middle_East_and_North_Africa, 961, "BRITISH.TLP"),
	Saudi_Arabia(Region.Middle_East_and_North_Africa, 966, "BRITISH.TLP"),
	UAE(Region.Middle_East_and_North_Africa, 971, "BRITISH.TLP"),
	
	/**
	 * Canada is declared first among the constants with code 1, so getCountryFromCode(1) yields
	 * Canada rather than USA or the Caribbean entries.
	 */
	Canada(Region.North_America_and_Carribean, 1, "ENGLISH.TLP"),
	USA(Region.North_America_and_Carribean, 1, "ENGLISH.TLP"),
	Mexico(Region.North_America_and_Carribean, 52, "SPANISH.TLP"),
	Bahamas(Region.North_America_and_Carribean, 1, "ENGLISH.TLP"),
	Barbados(Region.North_America_and_Carribean, 1, "ENGLISH.TLP"),
	Dominican_Republic(Region.North_America_and_Carribean, 1809, "SPANISH.TLP"),
	Jamaica(Region.North_America_and_Carribean, 1, "ENGLISH.TLP"),
	St_Lucia(Region.North_America_and_Carribean, 1, "ENGLISH.TLP"),
	US_Virgin_Islands(Region.North_America_and_Carribean, 1, "ENGLISH.TLP"),
	Trinidad_and_Tobago(Region.North_America_and_Carribean, 1, "ENGLISH.TLP"),
	
	South_America_Default(Region.South_America, 5, "SPANISH.TLP"),
	Chile(Region.South_America, 56, "SPANISH.TLP"),
	Columbia(Region.South_America, 57, "SPANISH.TLP"),
	Venezuela(Region.South_America, 58, "SPANISH.TLP"),
	
	Israel(Region.IsraelAsARegion, 972, "BRITISH.TLP"),
	
	Malaysia(Region.Asean, 60, "BRITISH.TLP"),
	Singapore(Region.Asean, 65, "BRITISH.TLP"),
	Thailand(Region.Asean, 66, "BRITISH.TLP"),
	Philippines(Region.Asean, 63, "BRITISH.TLP"),
	
	Europe_Default_1(Region.Europe, 701, "BRITISH.TLP"),
	Europe_Default_2(Region.Europe, 702, "BRITISH.TLP"),
	Europe_Default_3(Region.Europe, 703, "BRITISH.TLP"),
	Europe_Default_4(Region.Europe, 704, "BRITISH.TLP"),
	Europe_Default_5(Region.Europe, 705, "BRITISH.TLP"),
	Austria(Region.Europe, 43, "BRITISH.TLP"),
	Belgium(Region.Europe, 32,"BRITISH.TLP"),
	Hungary(Region.Europe, 36,"BRITISH.TLP"),
	Latvia(Region.Europe, 371,"BRITISH.TLP"),
	Romania(Region.Europe, 40,"BRITISH.TLP"),
	Turkey(Region.Europe, 90,"BRITISH.TLP");
	


private final Region region;
private final Integer code;
private final String defaultPrompt;

Country() {
	this.region = Region.Region_None;
	this.code = 0;
	this.defaultPrompt = "";
}

Country(Region region, Integer code, String defaultPrompt) {
	this.region = region;
	this.code = code;
	this.defaultPrompt = defaultPrompt;
}

public Region getRegion() {
	return region;
}

public Integer getCode() {
	return code;
}

public String getDefaultPrompt() {
	return defaultPrompt;
}

/**
 * Scans values() in declaration order, and the first constant whose code equals the argument wins.
 * A code with no match, such as 999, returns Country_None. The Integer code is unboxed for the
 * comparison, so values are compared, not references.
 */
public static Country getCountryFromCode(final int code) {
	
	Country foundCountry = Country_None;
	
	for(Country country : Country.values()){
		if(country.getCode() == code) {
			foundCountry = country;
			break;
		}
	}
		
	return foundCountry;
}


}
