/*
 * Catalogs the supported phone models as enum constants, each fixed with a PhoneType, three
 * capability flags, a comma-separated region list, a display label and a visibility flag. Some
 * queries derive from the PhoneType (extension type, discoverability, credential need), while
 * others test the constant's identity against RTX_3080 or the LG_NORTEL group. translateForDB and
 * translateForModel swap underscores and hyphens to move names between the two spellings. Because
 * each constant is a single shared instance, setPhoneType changes the type every caller sees for
 * that constant.
 */
package com.welvotor.model;

/**
 * This enum represents the different phone models supported.
 */
public enum PhoneModel {

    

    //                                       LineAp  HotLin   macReq     Regions                                                          Name        Visible
    IPOTHER                (PhoneType.PHONE_TYPE_IPOTHER,        false, false, false, "US",                                                   "Other IP Phone",        true),
    /**
     * Arguments follow constructor order: type, line appearance, hot-line access, MAC required,
     * regions, display name, visibility.
     */
    LG_NORTEL_8802A      (PhoneType.PHONE_TYPE_WELVOTOR,  true,  true,  true,  "US",                                                   "Welvotor 260i",            true),
    LG_NORTEL_8815       (PhoneType.PHONE_TYPE_WELVOTOR,  true,  true,  true,  "US",                                                   "Welvotor 350i",            true),
    LG_NORTEL_8820       (PhoneType.PHONE_TYPE_WELVOTOR,  true,  true,  true,  "US",                                                   "WelvoTor 450i",            true),
    AASTRA_480I              (PhoneType.PHONE_TYPE_WELVOTOR,  true,  true,  true,  "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR",   "WelvoTor 480i",            true),
    LG_NORTEL_8830       (PhoneType.PHONE_TYPE_WELVOTOR,  true,  true,  true,  "US",                                                   "WelvoTor 550i",            true),
    /**
     * This is the only constant built with visibility false, so isVisible returns false for it
     * alone.
     */
    LG_NORTEL_8840       (PhoneType.PHONE_TYPE_WELVOTOR,  true,  true,  true,  "US",                                                   "WelvoTor 650i",            false),
    /**
     * RTX_3080 is singled out by identity in isUniqueMacRequired, isHandsetIdRequired,
     * isFirmwareUpgradable and getFirmwareUpgradeDir, so changing its row does not change those
     * answers.
     */
    RTX_3080                (PhoneType.PHONE_TYPE_WELVOTOR,  false,  false,  true,  "US",                                                   "WelvoTor 850i",            true),
    AASTRA_9112I             (PhoneType.PHONE_TYPE_WELVOTOR,  false, false, true,  "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR",   "WelvoTor 9112i",           true),
    AASTRA_9133I             (PhoneType.PHONE_TYPE_WELVOTOR,  true,  true,  true,  "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR",   "WelvoTor 9133i",           true),
    AASTRA_9143I             (PhoneType.PHONE_TYPE_WELVOTOR,  true, true, true,  "US",                                                   "WelvoTor 9143i",           true),
    
    Polycom301           (PhoneType.PHONE_TYPE_POLYCOM,     false, false, true,  "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR",   "Polycom 301",                true),
    Polycom320           (PhoneType.PHONE_TYPE_POLYCOM,     false, false, true,  "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR",   "Polycom 320",                true),
    Polycom430           (PhoneType.PHONE_TYPE_POLYCOM,     false, false, true,  "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR",   "Polycom 430",                true),
    Polycom501           (PhoneType.PHONE_TYPE_POLYCOM,     false, false, true,  "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR",   "Polycom 501",                true),
    Polycom550           (PhoneType.PHONE_TYPE_POLYCOM,     false, false, true,  "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR",   "Polycom 550",                true),
    Polycom601           (PhoneType.PHONE_TYPE_POLYCOM,     false, false, true,  "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR",   "Polycom 601",                true),
    Polycom650           (PhoneType.PHONE_TYPE_POLYCOM,     false, false, true,  "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR",   "Polycom 650",                true),
    
    GXP_2000            (PhoneType.PHONE_TYPE_GRANDSTREAM, false, false, true,   "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR",   "Grandstream GXP-2000/2020", 		    true),
    CPATH_EYEBEAM        (PhoneType.PHONE_TYPE_COUNTERPATH, false, false, false, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR",   "Counterpath Eyebeam", 		                    true),
    
    REGULARPHONE      (PhoneType.PHONE_TYPE_REGULAR,    false, false, false, "US",                                                    "Regular Fax or Phone",           true),
    
    TS80                     (PhoneType.PHONE_TYPE_ANALOG_WELVOTOR,  false, false, false, "US",                                         "Welvotor TS-80",                   true),
    TS100                     (PhoneType.PHONE_TYPE_ANALOG_WELVOTOR,  false, false, false, "US",                                         "Welvotor TS-100",                   true),
    TS200                     (PhoneType.PHONE_TYPE_ANALOG_WELVOTOR,  false, false, false, "US",                                         "Welvotor TS-200",                   true),
    TS400                     (PhoneType.PHONE_TYPE_ANALOG_WELVOTOR,  false, false, false, "US",                                         "Welvotor TS-400",                   true),
    TS600                     (PhoneType.PHONE_TYPE_ANALOG_FORTINET,  false, false, false, "US",                                         "Fortinet FON-600",                   true);
	
	private final boolean macRequired;
	private final boolean hasHotLineAccess;
	private final boolean hasLineApperance;
	private final String regions;
	private final String displayName;
	private final boolean isVisibleForFTNT;
	/**
	 * Not final, unlike the other fields, so that setPhoneType can replace it after construction.
	 */
	private PhoneType phoneType;
	
	PhoneModel(PhoneType phoneType, boolean hasLineApperance, boolean hasHotLineAccess, boolean macRequired, String regions, String displayName, boolean isVisibleForFTNT) {
	    this.hasLineApperance = hasLineApperance;
	    this.hasHotLineAccess = hasHotLineAccess;
		this.macRequired = macRequired;
		this.regions = regions;
	    this.displayName = displayName;
	    this.phoneType = phoneType;
	    this.isVisibleForFTNT = isVisibleForFTNT;
	}
	
	public PhoneType getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(PhoneType phoneType) {
		this.phoneType = phoneType;
	}
	
	public boolean isHasLineApperance() {
		return hasLineApperance;
	}

	public boolean isHasHotLineAccess() {
		return hasHotLineAccess;
	}
	
	public boolean isMacRequired() {
		return macRequired;
	}
	
	/**
	 * Returns true for every constant except RTX_3080, independent of the macRequired flag.
	 */
	public boolean isUniqueMacRequired() {
		if (this==RTX_3080) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Compares against ExtensionType.REGULAREXT, so the result depends on how PhoneType maps to an
	 * extension type; a null phoneType gives a null extension type and therefore false.
	 */
	public boolean isAnalog() {
		return getExtensionType() == ExtensionType.REGULAREXT;
	}
	
	public boolean isDiscoverable()
	{
	    // Only WELVOTOR-type models are discoverable. This includes RTX_3080 and the AASTRA
	    // entries as well as the LG_NORTEL ones.
	    return getPhoneType() == PhoneType.PHONE_TYPE_WELVOTOR;
	}
		
	/**
	 * Indicates that this phone can support optimized line apperances.
	 * @return true if the phone supports optimized line apperances, otherwise false
	 */
	public boolean isOptimizedLineApperanceSupported()
	{
	    // Ignores the hasLineApperance flag: AASTRA_480I has that flag true yet returns false
	    // here, because only the five LG_NORTEL constants qualify.
	    return isLGNortel();
	}

	public boolean isLGNortel()
	{
		return (this==LG_NORTEL_8815 || this==LG_NORTEL_8820 || this==LG_NORTEL_8830 || this==LG_NORTEL_8840 || this==LG_NORTEL_8802A);
	}
	
	/**
	 * True for six constants, the five LG_NORTEL ones plus RTX_3080, which are exactly the ones
	 * getFirmwareUpgradeDir gives a non-empty path for.
	 */
	public boolean isFirmwareUpgradable() {
		if (isLGNortel() || this==RTX_3080) 
			return true;
		return false;		
	}
	
	public boolean isHandsetIdRequired() {
		if (this==RTX_3080)
			return true;
		return false;
	}
	
	/**
	 * Regions come back as one string such as "US,MX,ZA" with no spaces, so callers must split on
	 * commas themselves.
	 */
	public String getRegions() 	   {return regions;}
	public String getDisplayName() {return displayName;}
	
	public Integer[] getPossibleHandsetIds() {
		// A fresh nine-element array is built on each call, a null entry followed by 1 through 8,
		// so callers may modify it without affecting later calls.
		Integer[] lReturn = new Integer[] {null,1,2,3,4,5,6,7,8};
		return lReturn;
	}
	
	public static String translateForDB(String aName) {
		// replaceAll takes a regex, but underscore and hyphen are literal there, so
		// "LG_NORTEL_8802A" becomes "LG-NORTEL-8802A"; a null name throws NullPointerException.
		return aName.replaceAll("_", "-");

	}
	
	public static String translateForModel(String aName) {
		// Reverses translateForDB, so "LG-NORTEL-8802A" becomes "LG_NORTEL_8802A"; the round trip
		// is exact because no constant name contains a hyphen.
		return aName.replaceAll("-", "_");
		
	}
	/**
	 * Returns null instead of throwing when phoneType has been set to null.
	 */
	public ExtensionType getExtensionType(){
		PhoneType lType = getPhoneType();
		if (lType != null)
			return lType.getExtensionType();
		else
			return null;
	}
	
	public String getFirmwareUpgradeDir() {
		if (isLGNortel()) {
			// The doubled backslash in the Java literal yields one backslash, giving the relative
			// path ApplicationFiles\PhoneFirmware\LGN.
			return "ApplicationFiles\\PhoneFirmware\\LGN";
		}
		if (this==RTX_3080) {
			return "ApplicationFiles\\PhoneFirmware\\RTX";
		}
		// Models that are not firmware-upgradable get an empty string rather than null.
		return "";		
	}
	
	public boolean requiresMacCredentials(){
		// Derived from the PhoneType, not the macRequired flag; with the current rows the two
		// agree, e.g. GXP_2000 is true for both and CPATH_EYEBEAM false for both.
		return getPhoneType() == PhoneType.PHONE_TYPE_WELVOTOR || getPhoneType() == PhoneType.PHONE_TYPE_POLYCOM || getPhoneType() == PhoneType.PHONE_TYPE_GRANDSTREAM;
	}

	public boolean isVisible(){
		// Returns the constructor's last argument unchanged.
		return isVisibleForFTNT;
	}
};
