/*
 * Lists the supported phone models. Each carries its phone type, whether it has line appearance or
 * hotline access, whether it needs a MAC address, a comma-separated list of region codes and a
 * display name. Other code reads these flags, for instance the MAC address constraint and the
 * additional settings dialog. The phone type can be changed, and since each constant is a single
 * shared instance, setPhoneType changes it for every user of that model in the application.
 * translateForDB and translateForModel map constant names to and from their stored form.
 */
package com.welvotor.phoenix.lext;

public enum PhoneModelEnum {
	/**
	 * Constructor flag order is line appearance, hotline access, MAC required; e.g. RTX_3080 needs
	 * a MAC but has neither line appearance nor hotline access.
	 */
	IPOTHER(PhoneTypeEnum.PHONE_TYPE_IPOTHER, false, false, false, "US", "Other IP Phone"),
	LG_NORTEL_8815(PhoneTypeEnum.PHONE_TYPE_WELVOTOR, true, true, true, "US", "Welvotor 350i"),
	LG_NORTEL_8820(PhoneTypeEnum.PHONE_TYPE_WELVOTOR, true, true, true, "US", "WelvoTor 450i"),
	AASTRA_480I(PhoneTypeEnum.PHONE_TYPE_WELVOTOR, true, true, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "WelvoTor 480i"),
	LG_NORTEL_8830(PhoneTypeEnum.PHONE_TYPE_WELVOTOR, true, true, true, "US", "WelvoTor 550i"),
	RTX_3080(PhoneTypeEnum.PHONE_TYPE_WELVOTOR, false, false, true, "US", "WelvoTor 850i"),
	AASTRA_9112I(PhoneTypeEnum.PHONE_TYPE_WELVOTOR, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "WelvoTor 9112i"),
	AASTRA_9133I(PhoneTypeEnum.PHONE_TYPE_WELVOTOR, true, true, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "WelvoTor 9133i"),
	AASTRA_9143I(PhoneTypeEnum.PHONE_TYPE_WELVOTOR, true, true, true, "US", "WelvoTor 9143i"),
	Polycom301(PhoneTypeEnum.PHONE_TYPE_POLYCOM, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Polycom 301"),
	Polycom320(PhoneTypeEnum.PHONE_TYPE_POLYCOM, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Polycom 320"),
	Polycom430(PhoneTypeEnum.PHONE_TYPE_POLYCOM, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Polycom 430"),
	Polycom501(PhoneTypeEnum.PHONE_TYPE_POLYCOM, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Polycom 501"),
	Polycom550(PhoneTypeEnum.PHONE_TYPE_POLYCOM, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Polycom 550"),
	Polycom601(PhoneTypeEnum.PHONE_TYPE_POLYCOM, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Polycom 601"),
	Polycom650(PhoneTypeEnum.PHONE_TYPE_POLYCOM, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Polycom 650"),
	GXP_2000(PhoneTypeEnum.PHONE_TYPE_GRANDSTREAM, false, false, true, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Grandstream GXP-2000/2020"),
	CPATH_EYEBEAM(PhoneTypeEnum.PHONE_TYPE_COUNTERPATH, false, false, false, "US,MX,ZA,SG,AU,CE,ME,SU,UK,IL,EG,IN,CN,BR", "Counterpath Eyebeam"),
	REGULARPHONE(PhoneTypeEnum.PHONE_TYPE_REGULAR, false, false, false, "US", "Regular Fax or Phone"),
	TS80(PhoneTypeEnum.PHONE_TYPE_ANALOG_WELVOTOR, false, false, false, "US", "Welvotor TS-80"),
	TS100(PhoneTypeEnum.PHONE_TYPE_ANALOG_WELVOTOR, false, false, false, "US", "Welvotor TS-100"),
	TS200(PhoneTypeEnum.PHONE_TYPE_ANALOG_WELVOTOR, false, false, false, "US", "Welvotor TS-200"),
	TS400(PhoneTypeEnum.PHONE_TYPE_ANALOG_WELVOTOR, false, false, false, "US", "Welvotor TS-400"),
	TS600(PhoneTypeEnum.PHONE_TYPE_ANALOG_WELVOTOR, false, false, false, "US", "Welvotor TS-600");

	private final boolean hasLineApperance;
	private final boolean hasHotLineAccess;
	private final boolean macRequired;
	/**
	 * Comma-separated codes without spaces, either US alone or a longer list such as US,MX,ZA.
	 */
	private final String regions;
	private final String displayName;
	private PhoneTypeEnum phoneType;

	private PhoneModelEnum(PhoneTypeEnum phoneType, boolean hasLineApperance, boolean hasHotLineAccess, boolean macRequired, String regions, String displayName) {
		this.hasLineApperance = hasLineApperance;
		this.hasHotLineAccess = hasHotLineAccess;
		this.macRequired = macRequired;
		this.regions = regions;
		this.displayName = displayName;
		this.phoneType = phoneType;
	}
	
	public PhoneTypeEnum getPhoneType() {
		return phoneType;
	}
	
	/**
	 * Changing the type also changes what getExtensionType returns for that model.
	 */
	public void setPhoneType(PhoneTypeEnum phoneType) {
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

	public String getRegions() {
		return regions;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Integer[] getPossibleHandsetIds() {
		// Returns a new array on each call, with null first and then handsets 1 through 8.
		return new Integer[] { null, 1, 2, 3, 4, 5, 6, 7, 8 };
	}

	public static String translateForDB(String value) {
		// Replaces every underscore with a hyphen, e.g. LG_NORTEL_8815 becomes LG-NORTEL-8815;
		// names without underscores, such as Polycom301, are unchanged.
		return value.replaceAll("_", "-");
	}

	public static String translateForModel(String value) {
		// The reverse mapping, e.g. GXP-2000 becomes GXP_2000, which matches the constant name
		// again.
		return value.replaceAll("-", "_");
	}
	
	public ExtensionType getExtensionType() {
		PhoneTypeEnum type = getPhoneType();
		if (type != null) {
			// Returns null when no phone type is set, instead of failing.
			return type.getExtensionType();
		} else {
			return null;
		}
	}

}
