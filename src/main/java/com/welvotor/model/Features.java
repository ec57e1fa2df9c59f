/*
 * Creates one Feature per path under /db/feature/box for a given Context and returns each through
 * a getter. getSupportedFeatures picks a subset by the country's region suffix. US and AU get
 * seven features, including extended warranty. The twelve other listed regions get the same six
 * features without it. Any other suffix gets an empty list. The lists hold the same Feature
 * instances stored in the fields, so changes made through them are seen by every caller.
 */
package com.welvotor.model;

import java.util.ArrayList;
import java.util.List;

public class Features {
	/**
	 * Used only by getSupportedFeatures to read the region; each Feature receives the context at
	 * construction.
	 */
	private final Context context;
	private final Feature aastraPhones;
	private final Feature attendantConsole;
	private final Feature autoAttendant;
	private final Feature brand1Phones;
	private final Feature brand2Phones;
	private final Feature callBack;
	private final Feature callBridge;
	private final Feature callReporting1; 
	private final Feature callReporting2; 
	private final Feature ciscoPhones;
	private final Feature dspVoIPChannels;
	private final Feature extendedVoicemail;
	private final Feature extendedWarranty;
	private final Feature linksysPhones;
	private final Feature masterBox;
	private final Feature powerPack;
	private final Feature regionCode;
	private final Feature regionOverride;
	private final Feature remoteExtensions;
	private final Feature slaveBox;
	private final Feature sp1;
	private final Feature sp2;
	private final Feature sp3;
	private final Feature sp4;
	private final Feature welvotorPhones;
	private final Feature welvotorProfile;
	private final Feature sipExtensions;
	
	public Features(Context context) {
		this.context = context;

		aastraPhones = new Feature(context, "/db/feature/box/aastraPhones");
		attendantConsole = new Feature(context, "/db/feature/box/attendantConsole");
		autoAttendant = new Feature(context, "/db/feature/box/autoAttendant");
		brand1Phones = new Feature(context, "/db/feature/box/brand1Phones");
		brand2Phones = new Feature(context, "/db/feature/box/brand2Phones");
		callBack = new Feature(context, "/db/feature/box/callBack");
		callBridge = new Feature(context, "/db/feature/box/callBridge");
		// Call reporting 1, call reporting 2 and the power pack pass an extra false to Feature,
		// while all the others use the two-argument form.
		callReporting1 = new Feature(context, "/db/feature/box/callReporting1", false);
		callReporting2 = new Feature(context, "/db/feature/box/callReporting2", false);
		ciscoPhones = new Feature(context, "/db/feature/box/ciscoPhones");
		dspVoIPChannels = new Feature(context, "/db/feature/box/dspVoIPChannels");
		extendedVoicemail = new Feature(context, "/db/feature/box/extendedVoicemail");
		extendedWarranty = new Feature(context, "/db/feature/box/extendedWarranty");
		linksysPhones = new Feature(context, "/db/feature/box/linksysPhones");
		masterBox = new Feature(context, "/db/feature/box/masterBox");
		powerPack = new Feature(context, "/db/feature/box/powerPack", false);
		regionCode = new Feature(context, "/db/feature/box/regionCode");
		regionOverride = new Feature(context, "/db/feature/box/regionOverride");
		remoteExtensions = new Feature(context, "/db/feature/box/remoteExtensions");
		sipExtensions = new Feature(context, "/db/feature/box/sipExtensions");
		slaveBox = new Feature(context, "/db/feature/box/slaveBox");
		sp1 = new Feature(context, "/db/feature/box/sp1");
		sp2 = new Feature(context, "/db/feature/box/sp2");
		sp3 = new Feature(context, "/db/feature/box/sp3");
		sp4 = new Feature(context, "/db/feature/box/sp4");
		welvotorPhones = new Feature(context, "/db/feature/box/welvotorPhones");
		welvotorProfile = new Feature(context, "/db/feature/box/welvotorProfile");
	}
	
	/**
	 * Reads the region on every call, so the result follows later changes to the country setting.
	 * Matching ignores case, so 'us' selects the US branch. A null suffix matches no branch,
	 * because equalsIgnoreCase(null) is false, and gives an empty list.
	 */
	public List<Feature> getSupportedFeatures() {
		String region = context.getDb().getCountryInfo().getCountryCode().getRegionSuffix();
		// Each call gets a new list, so a caller can add to or remove from it without affecting
		// later results.
		List<Feature> features = new ArrayList<Feature>();
		
		// US and AU are the only branches that add extendedWarranty, always in second place. The
		// order of the adds is the order callers see.
		if ("US".equalsIgnoreCase(region)) {
			features.add(getAttendantConsole());
			features.add(getExtendedWarranty());
			features.add(getCallReporting1());
			features.add(getPowerPack());
			features.add(getExtendedVoicemail());
			features.add(getDspVoIPChannels());
			features.add(getSipExtensions());
		} else if ("ZA".equalsIgnoreCase(region)) {
			features.add(getAttendantConsole());
			features.add(getCallReporting1());
			features.add(getPowerPack());
			features.add(getExtendedVoicemail());
			features.add(getDspVoIPChannels());
			features.add(getSipExtensions());
		} else if ("SG".equalsIgnoreCase(region)) {
			features.add(getAttendantConsole());
			features.add(getCallReporting1());
			features.add(getPowerPack());
			features.add(getExtendedVoicemail());
			features.add(getDspVoIPChannels());
			features.add(getSipExtensions());		
		} else if ("AU".equalsIgnoreCase(region)) {
			features.add(getAttendantConsole());
			features.add(getExtendedWarranty());
			features.add(getCallReporting1());
			features.add(getPowerPack());
			features.add(getExtendedVoicemail());
			features.add(getDspVoIPChannels());
			features.add(getSipExtensions());
		} else if ("CE".equalsIgnoreCase(region)) {
			features.add(getAttendantConsole());
			features.add(getCallReporting1());
			features.add(getPowerPack());
			features.add(getExtendedVoicemail());
			features.add(getDspVoIPChannels());
			features.add(getSipExtensions());				
		} else if ("ME".equalsIgnoreCase(region)) {
			features.add(getAttendantConsole());
			features.add(getCallReporting1());
			features.add(getPowerPack());
			features.add(getExtendedVoicemail());
			features.add(getDspVoIPChannels());
			features.add(getSipExtensions());					
		} else if ("SU".equalsIgnoreCase(region)) {
			features.add(getAttendantConsole());
			features.add(getCallReporting1());
			features.add(getPowerPack());
			features.add(getExtendedVoicemail());
			features.add(getDspVoIPChannels());
			features.add(getSipExtensions());		
		} else if ("UK".equalsIgnoreCase(region)) {
			features.add(getAttendantConsole());
			features.add(getCallReporting1());
			features.add(getPowerPack());
			features.add(getExtendedVoicemail());
			features.add(getDspVoIPChannels());
			features.add(getSipExtensions());		
		} else if ("IL".equalsIgnoreCase(region)) {
			features.add(getAttendantConsole());
			features.add(getCallReporting1());
			features.add(getPowerPack());
			features.add(getExtendedVoicemail());
			features.add(getDspVoIPChannels());
			features.add(getSipExtensions());		
		} else if ("EG".equalsIgnoreCase(region)) {
			features.add(getAttendantConsole());
			features.add(getCallReporting1());
			features.add(getPowerPack());
			features.add(getExtendedVoicemail());
			features.add(getDspVoIPChannels());
			features.add(getSipExtensions());		
		} else if ("IN".equalsIgnoreCase(region)) {
			features.add(getAttendantConsole());
			features.add(getCallReporting1());
			features.add(getPowerPack());
			features.add(getExtendedVoicemail());
			features.add(getDspVoIPChannels());
			features.add(getSipExtensions());					
		} else if ("CN".equalsIgnoreCase(region)) {
			features.add(getAttendantConsole());
			features.add(getCallReporting1());
			features.add(getPowerPack());
			features.add(getExtendedVoicemail());
			features.add(getDspVoIPChannels());
			features.add(getSipExtensions());		
		} else if ("BR".equalsIgnoreCase(region)) {
			features.add(getAttendantConsole());
			features.add(getCallReporting1());
			features.add(getPowerPack());
			features.add(getExtendedVoicemail());
			features.add(getDspVoIPChannels());
			features.add(getSipExtensions());		
		} else if ("MX".equalsIgnoreCase(region)) {
			features.add(getAttendantConsole());
			features.add(getCallReporting1());
			features.add(getPowerPack());
			features.add(getExtendedVoicemail());
			features.add(getDspVoIPChannels());
			features.add(getSipExtensions());					
		}
		
		// Still empty here when the region matches none of the fourteen codes above.
		return features;
	}

	/**
	 * Each getter returns the single instance built in the constructor. Features missing from
	 * every supported list, such as the phone brands, the master and slave box features and the sp
	 * slots, are reachable only through their getters.
	 */
	public Feature getAastraPhones() {
		return aastraPhones;
	}

	/**
	 * Attendant console is the first entry of every non-empty supported-features list.
	 */
	public Feature getAttendantConsole() {
		return attendantConsole;
	}

	public Feature getAutoAttendant() {
		return autoAttendant;
	}
	
	public Feature getBrand1Phones() {
		return brand1Phones;
	}
	
	public Feature getBrand2Phones() {
		return brand2Phones;
	}

	public Feature getCallBack() {
		return callBack;
	}

	public Feature getCallBridge() {
		return callBridge;
	}

	public Feature getCallReporting1() {
		return callReporting1;
	}
	
	/**
	 * Call reporting 2 never appears in a supported-features list; only call reporting 1 does.
	 */
	public Feature getCallReporting2() {
		return callReporting2;
	}

	public Feature getCiscoPhones() {
		return ciscoPhones;
	}

	public Feature getDspVoIPChannels() {
		return dspVoIPChannels;
	}

	public Feature getExtendedVoicemail() {
		return extendedVoicemail;
	}

	/**
	 * Included in supported features only for the US and AU regions.
	 */
	public Feature getExtendedWarranty() {
		return extendedWarranty;
	}

	public Feature getLinksysPhones() {
		return linksysPhones;
	}

	public Feature getMasterBox() {
		return masterBox;
	}

	public Feature getPowerPack() {
		return powerPack;
	}

	public Feature getRegionCode() {
		return regionCode;
	}

	public Feature getRegionOverride() {
		return regionOverride;
	}

	public Feature getRemoteExtensions() {
		return remoteExtensions;
	}
	
	/**
	 * SIP extensions is the last entry of every non-empty supported-features list.
	 */
	public Feature getSipExtensions() {
		return sipExtensions;
	}

	public Feature getSlaveBox() {
		return slaveBox;
	}

	public Feature getSp1() {
		return sp1;
	}

	public Feature getSp2() {
		return sp2;
	}

	public Feature getSp3() {
		return sp3;
	}

	public Feature getSp4() {
		return sp4;
	}

	public Feature getWelvotorPhones() {
		return welvotorPhones;
	}

	public Feature getWelvotorProfile() {
		return welvotorProfile;
	}
}
