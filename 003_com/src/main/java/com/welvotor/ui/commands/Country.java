/*
 * Lists the supported countries, each tied to a region, a numeric code and the name of a default
 * prompt file. CheckCountryCommand turns a configured preferred code into a constant through
 * getCountryFromCode and passes it to LoadDefaultLanguageFileCommand. Codes are not unique, so the
 * order of declaration decides which constant a code resolves to.
 */
package com.welvotor.ui.commands;

public enum Country {
	Country_None					(Region.Region_None, 					0, 		"ENGLISH.TLP"),
	South_Africa					(Region.Africa, 						27, 		"BRITISH.TLP"),
	Zambia						(Region.Africa, 						260,   		"BRITISH.TLP"),
	Australia					(Region.Australia_Oceania, 				61,    		"BRITISH.TLP"),
	New_Zealand					(Region.Australia_Oceania, 				64,    		"BRITISH.TLP"),
	Fiji							(Region.Australia_Oceania, 				679,    	"BRITISH.TLP"),
	
	/**
	 * Central_America_Default, El_Salvador and Honduras all use code 10, so a lookup by 10 always
	 * yields Central_America_Default, the first of them declared.
	 */
	Central_America_Default		(Region.Central_America, 				10,   		"SPANISH.TLP"),
	El_Salvador					(Region.Central_America, 				10,   		"SPANISH.TLP"),
	Honduras					(Region.Central_America, 				10,   		"SPANISH.TLP"),

	Europe_Default				(Region.Europe, 	 					3, 			"BRITISH.TLP"),
	Cyprus						(Region.Europe, 	 					357, 		"BRITISH.TLP"),
	France						(Region.Europe, 	 					33, 		"FRENCH.TLP"),
	Greece						(Region.Europe, 	 					30, 		"GREEK.TLP"  ),
	Ireland						(Region.Europe, 	 					353, 		"BRITISH.TLP"),
	Portugal					(Region.Europe, 	 					351, 		"BRITISH.TLP"),
	Spain						(Region.Europe, 	 					34, 		"SPANISH.TLP"),
	United_Kingdom				(Region.Europe, 	 					44, 		"BRITISH.TLP"),

	Middle_East_Default			(Region.Middle_East_and_North_Africa, 	6, 			"BRITISH.TLP"),
	Iran						(Region.Middle_East_and_North_Africa, 	98, 		"BRITISH.TLP"),
	Lebanon						(Region.Middle_East_and_North_Africa, 	961, 		"BRITISH.TLP"),
	Saudi_Arabia 				(Region.Middle_East_and_North_Africa, 	966, 		"BRITISH.TLP"),
	UAE							(Region.Middle_East_and_North_Africa, 	971, 		"BRITISH.TLP"),

	/**
	 * Several constants here share code 1, and a lookup by 1 returns Canada because it is declared
	 * first; reordering these lines changes which country code 1 resolves to.
	 */
	Canada						(Region.North_America_and_Carribean, 	1, 			"ENGLISH.TLP"),
	USA							(Region.North_America_and_Carribean, 	1, 			"ENGLISH.TLP"),
	Mexico						(Region.North_America_and_Carribean, 	52, 			"SPANISH.TLP"),
	Bahamas						(Region.North_America_and_Carribean, 	1, 			"ENGLISH.TLP"),
	Barbados					(Region.North_America_and_Carribean, 	1, 			"ENGLISH.TLP"),
	Dominican_Republic			(Region.North_America_and_Carribean, 	1809, 		"SPANISH.TLP"),
	Jamaica						(Region.North_America_and_Carribean, 	1, 			"ENGLISH.TLP"),
	St_Lucia					(Region.North_America_and_Carribean, 	1, 			"ENGLISH.TLP"),
	US_Virgin_Islands			(Region.North_America_and_Carribean, 	1, 			"ENGLISH.TLP"),
	Trinidad_and_Tobago			(Region.North_America_and_Carribean, 	1, 			"ENGLISH.TLP"),
	
	South_America_Default		(Region.South_America, 					5,    		"SPANISH.TLP"),
	Chile						(Region.South_America, 					56, 		"SPANISH.TLP"),
	Columbia					(Region.South_America, 					57,  		"SPANISH.TLP"),
	Venezuela					(Region.South_America, 					58,  		"SPANISH.TLP");
    
	private final Region region;
	/**
	 * Boxed, but getCountryFromCode compares it with an int, which unboxes it, so codes compare by
	 * numeric value rather than by reference.
	 */
	private final Integer code;
	private final String defaultPrompt;
	
	private Country() {
	    this.region = Region.Region_None;
	    this.code = 0; 
	    this.defaultPrompt = "";
	}
	
    private Country(Region region, Integer code, String defaultPrompt) {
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
    
    public String getDefaultPrompt(){return defaultPrompt;}
    
	/**
	 * Scans values() in declaration order and returns the first constant whose code equals the
	 * argument, or Country_None when none match; for example 44 gives United_Kingdom and 999 gives
	 * Country_None.
	 */
	public static Country getCountryFromCode(int code)
	{
		Country foundCountry = Country_None;
		
		for (Country country : Country.values()) 
		{
			if(country.getCode() == code)
			{
				foundCountry = country;
				break;
			}
		}
		
		return foundCountry;
	}
	
}
