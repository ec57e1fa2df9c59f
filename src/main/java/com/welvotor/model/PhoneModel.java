/*
 * Catalog of phone models. Each constant holds a PhoneType, line appearance, hotline and MAC
 * flags, a comma-separated list of region codes, a display name, and two visibility flags chosen
 * by build type. Many capability checks compare by identity against specific constants, namely the
 * four LG_NORTEL models and RTX_3080. Others go through the phone type, and isAnalog follows that
 * type's extension type. The static translate methods convert names between underscore and hyphen
 * forms for the database.
 */
package com.welvotor.model;

import com.welvotor.util.BuildTypeHelper;

public enum PhoneModel {
	/**
	 * Argument order: phone type, line appearance, hotline access, MAC required, regions, display
	 * name, visible when BuildTypeHelper.isFortinetBuild is true, visible otherwise.
	 */
	IPOTHER(PhoneType.PHONE_TYPE_IPOTHER,false,false,false,"US","Other IP Phone", true, true),
	LG_NORTEL_8815(PhoneType.PHONE_TYPE_WELVOTOR,true,true,true,"US","Welvotor 350i", true, true),
	LG_NORTEL_8820(PhoneType.PHONE_TYPE_WELVOTOR, true, true, true, "US", "WelvoTor 450i", true, true),
	AASTRA_480I(PhoneType.PHONE_TYPE_WELVOTOR, true, true, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "WelvoTor 480i", true, true),
	LG_NORTEL_8830(PhoneType.PHONE_TYPE_WELVOTOR, true, true, true, "US", "WelvoTor 550i", true, true),
	LG_NORTEL_8840(PhoneType.PHONE_TYPE_WELVOTOR, true, true, true, "US", "WelvoTor 650i", false, false),
	RTX_3080(PhoneType.PHONE_TYPE_WELVOTOR, false, false, true, "US", "WelvoTor 850i", true, true),
	AASTRA_9112I(PhoneType.PHONE_TYPE_WELVOTOR, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "WelvoTor 9112i", true, true),
	AASTRA_9133I(PhoneType.PHONE_TYPE_WELVOTOR, true, true, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR","WelvoTor 9133i", true, true),
	AASTRA_9143I(PhoneType.PHONE_TYPE_WELVOTOR, true, true, true, "US", "WelvoTor 9143i", true, true),
	Polycom301(PhoneType.PHONE_TYPE_POLYCOM, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Polycom 301", true, true),
	Polycom320(PhoneType.PHONE_TYPE_POLYCOM, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Polycom 320", true, true),
	Polycom430(PhoneType.PHONE_TYPE_POLYCOM, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Polycom 430", true, true),
	Polycom501(PhoneType.PHONE_TYPE_POLYCOM, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Polycom 501", true, true),
	Polycom550(PhoneType.PHONE_TYPE_POLYCOM, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Polycom 550", true, true),
	Polycom601(PhoneType.PHONE_TYPE_POLYCOM, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Polycom 601", true, true),
	Polycom650(PhoneType.PHONE_TYPE_POLYCOM, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Polycom 650", true, true),
	GXP_2000(PhoneType.PHONE_TYPE_GRANDSTREAM, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Grandstream GXP-2000/2020", true, true),
	CPATH_EYEBEAM(PhoneType.PHONE_TYPE_COUNTERPATH, false, false, false, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Counterpath Eyebeam", true, true),
	REGULARPHONE(PhoneType.PHONE_TYPE_REGULAR, false, false, false, "US", "Regular Fax or Phone", true, true),
	TS80(PhoneType.PHONE_TYPE_ANALOG_WELVOTOR, false, false, false,"US", "Welvotor TS-80", true, true),
	TS100(PhoneType.PHONE_TYPE_ANALOG_WELVOTOR, false, false, false,"US", "Welvotor TS-100", true, true),
	TS200(PhoneType.PHONE_TYPE_ANALOG_WELVOTOR, false, false, false,"US", "Welvotor TS-200", true, true),
	TS400(PhoneType.PHONE_TYPE_ANALOG_WELVOTOR, false, false, false,"US", "Welvotor TS-400", true, true),
	TS600(PhoneType.PHONE_TYPE_ANALOG_WELVOTOR, false, false, false,"US", "Welvotor TS-600", true, true);

	private final boolean hasLineApperance;
	private final boolean hasHotLineAccess;
	private final boolean macRequired;
	private final String regions;
	private final String displayName;
	private final boolean isVisibleForFTNT;
	private final boolean isVisibleForTS;

	private PhoneModel(PhoneType phoneType, boolean hasLineApperance, boolean hasHotLineAccess, boolean macRequired,
			String regions, String displayName, boolean isVisibleForFTNT, boolean isVisibleForTS) {
		this.hasLineApperance = hasLineApperance;
		this.hasHotLineAccess = hasHotLineAccess;
		this.macRequired = macRequired;
		this.regions = regions;
		this.displayName = displayName;
		this.phoneType = phoneType;
		this.isVisibleForFTNT = isVisibleForFTNT;
		this.isVisibleForTS = isVisibleForTS;
	}

	/**
	 * Not final and changed by setPhoneType. Enum constants are single shared instances, so a
	 * change affects every user of that model in the JVM.
	 */
	private PhoneType phoneType;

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

	// TODO: Figure out how to handle whether or not a mac needs to be unique. Config Param?
	public boolean isUniqueMacRequired() {
		// Every model except RTX_3080 requires a unique MAC.
		return this != RTX_3080;
	}

	/**
	 * True for models whose phone type maps to REGULAREXT, which are REGULARPHONE and the TS
	 * models. It is false when the phone type is null, since getExtensionType then returns null.
	 */
	public boolean isAnalog() {
		return getExtensionType() == ExtensionType.REGULAREXT;
	}

	/**
	 * Only PHONE_TYPE_WELVOTOR models qualify; for example AASTRA_480I is discoverable and
	 * Polycom301 is not.
	 */
	public boolean isDiscoverable() {
		return getPhoneType() == PhoneType.PHONE_TYPE_WELVOTOR;
	}

	public boolean isOptimizedLineApperanceSupported() {
		return isLGNortel();
	}

	public boolean isLGNortel() {
		return this == LG_NORTEL_8815 || this == LG_NORTEL_8820 || this == LG_NORTEL_8830 || this == LG_NORTEL_8840;
	}

	/**
	 * The four LG_NORTEL models plus RTX_3080. These are the same models for which
	 * getFirmwareUpgradeDir returns a non-empty directory.
	 */
	public boolean isFirmwareUpgradable() {
		return isLGNortel() || this == RTX_3080;
	}

	public boolean isHandsetIdRequired() {
		return this == RTX_3080;
	}

	public String getRegions() {
		return regions;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Same list for every model: null first, then handset ids 1 through 8.
	 */
	public Integer[] getPossibleHandsetIds() {
		return new Integer[] { null, 1, 2, 3, 4, 5, 6, 7, 8 };
	}

	/**
	 * replaceAll takes a regex, but "_" and "-" match themselves. "LG_NORTEL_8815" becomes
	 * "LG-NORTEL-8815", and translateForModel turns it back.
	 */
	public static String translateForDB(String phoneTypeInModel) {
		return phoneTypeInModel.replaceAll("_", "-");

	}

	public static String translateForModel(String phoneTypeInDB) {
		return phoneTypeInDB.replaceAll("-", "_");
	}

	public ExtensionType getExtensionType() {
		PhoneType type = getPhoneType();
		if (type != null) {
			return type.getExtensionType();
		}
		return null;
	}

	/**
	 * Relative paths with backslash separators. Models that are not firmware upgradable get an
	 * empty string.
	 */
	public String getFirmwareUpgradeDir() {
		if (isLGNortel()) {
			return "ApplicationFiles\\PhoneFirmware\\LGN";
		} else if (this == RTX_3080) {
			return "ApplicationFiles\\PhoneFirmware\\RTX";
		}
		return "";
	}

	/**
	 * Decided by phone type, not by the macRequired flag. For example, RTX_3080 (WELVOTOR) gives
	 * true, while CPATH_EYEBEAM gives false. The rule matches PhoneType.requiresMacCredentials.
	 */
	public boolean requiresMacCredentials() {
		return getPhoneType() == PhoneType.PHONE_TYPE_WELVOTOR || getPhoneType() == PhoneType.PHONE_TYPE_POLYCOM
				|| getPhoneType() == PhoneType.PHONE_TYPE_GRANDSTREAM;
	}
	
	/**
	 * LG_NORTEL_8840 is hidden in both build types; every other model is visible in both.
	 */
	public boolean isVisible(){
		if (BuildTypeHelper.isFortinetBuild()){
			return isVisibleForFTNT;
		}
		return isVisibleForTS;
	}
}
