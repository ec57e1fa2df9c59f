/*
 * Shared application constants. They are the user-settings paths, the defaults file path and the
 * UI view names, plus a minimum and maximum occurrence count for each data collection. The count
 * limits are ordinary mutable statics. They start at the built-in defaults written here and keep
 * them until `refreshUsingQueryUtil` overwrites them from `QueryUtil`. Code that reads a limit
 * before the refresh runs therefore sees the default, and code that reads it afterwards sees the
 * queried value.
 */
package com.welvotor.phoenix.common;

import com.welvotor.phoenix.data.impl.QueryUtil;

public class Constants {

	// user settings
	public static final String USER_SETTINGS_LAST_FILE_PATH = "/userSettings/lastFileOpenPath";
	public static final String USER_SETTINGS_LAST_FIRMWARE_PATH = "/userSettings/lastOpenFirmwarePath";

	// application constants
	public static final String DEFAULTS_FILE = "ApplicationFiles/Data/newDefConfigFile.tsd";

	// app ui views
	public static final String EMPTY_VIEW = "EmptyView";
	/**
	 * `FRONT_PAGE_VIEW`'s string value, "initialView", differs from the constant's name. Any
	 * lookup by view id must use the string, not the name.
	 */
	public static final String FRONT_PAGE_VIEW = "initialView";
	public static final String LOADING_VIEW = "LoadingView";
	
	// default occurrence limits, refreshed by refreshUsingQueryUtil()
	public static int MIN_BOX = 1;
	/**
	 * These limits are neither final nor compile-time constants, so readers see updated values
	 * after a refresh. The `MIN` of each pair is the lowest allowed index or count and the `MAX`
	 * is the highest.
	 */
	public static int MAX_BOX = 4;
	
	public static int MIN_AUTO_ATTENDANT = 1;
	public static int MAX_AUTO_ATTENDANT = 20;
	
	public static int MIN_LOCAL_EXTENSION = 1;
	public static int MAX_LOCAL_EXTENSION = 32;
	
	public static int MIN_GENERAL_VOICEMAIL = 1;
	public static int MAX_GENERAL_VOICEMAIL = 10;
	
	public static int MIN_REMOTE_EXTENSION = 1;
	public static int MAX_REMOTE_EXTENSION = 16;
	
	public static int MIN_RING_GROUP = 1;
	public static int MAX_RING_GROUP = 10;
	
	public static int MIN_DIST = 1;
	public static int MAX_DIST = 3;
	
	public static int MIN_VOIP_NUMBER = 1;
	public static int MAX_VOIP_NUMBER = 24;
	
	public static int MIN_VOIP_LOCATION = 1;
	public static int MAX_VOIP_LOCATION = 50;
	
	public static int MIN_VM_DISTRIBUTION = 1;
	public static int MAX_VM_DISTRIBUTION = 10;

	public static int MIN_SPEED_DIAL = 1;
	public static int MAX_SPEED_DIAL = 100;
	
	public static int MIN_PORT_TEST = 1;
	public static int MAX_PORT_TEST = 64;
	
	public static int MIN_UPNP_STATUS = 1;
	public static int MAX_UPNP_STATUS = 64;
	
	public static int MIN_PROMPTS = 1;
	public static int MAX_PROMPTS = 4;
	
	public static int MIN_PSTN = 1;
	public static int MAX_PSTN = 8;
	
	/**
	 * Unlike the other minimums, the hunt group minimum defaults to 0. A loop from
	 * `MIN_HUNT_GROUP` to `MAX_HUNT_GROUP` inclusive therefore covers nine values by default, 0
	 * through 8.
	 */
	public static int MIN_HUNT_GROUP = 0;
	public static int MAX_HUNT_GROUP = 8;
	
	public static int MIN_LINE_APPERANCE = 1;
	public static int MAX_LINE_APPERANCE = 64;	
	
	/**
	 * Overwrites every limit declared above with the minimum and maximum occurrence counts that
	 * `QueryUtil` reports for the matching data path. All seventeen pairs are refreshed. A limit
	 * keeps its default only until this method has run.
	 */
	public static void refreshUsingQueryUtil() {
		MAX_BOX = QueryUtil.getMaxOccurrences("/db/platform/box");
		MIN_BOX = QueryUtil.getMinOccurrences("/db/platform/box");
		
		MAX_AUTO_ATTENDANT = QueryUtil.getMaxOccurrences("/db/autoAttendant");
		MIN_AUTO_ATTENDANT = QueryUtil.getMinOccurrences("/db/autoAttendant");
		
		MAX_LOCAL_EXTENSION = QueryUtil.getMaxOccurrences("/db/localExt");
		MIN_LOCAL_EXTENSION = QueryUtil.getMinOccurrences("/db/localExt");
		
		MAX_GENERAL_VOICEMAIL = QueryUtil.getMaxOccurrences("/db/generalVM");
		MIN_GENERAL_VOICEMAIL = QueryUtil.getMinOccurrences("/db/generalVM");
		
		MAX_REMOTE_EXTENSION = QueryUtil.getMaxOccurrences("/db/remoteExt");
		MIN_REMOTE_EXTENSION = QueryUtil.getMinOccurrences("/db/remoteExt");
		
		MAX_RING_GROUP = QueryUtil.getMaxOccurrences("/db/ringGroup");
		MIN_RING_GROUP = QueryUtil.getMinOccurrences("/db/ringGroup");
		
		// For nested paths such as /db/PSTN/box/dist, the count is for the innermost element.
		MIN_DIST = QueryUtil.getMinOccurrences("/db/PSTN/box/dist");
		MAX_DIST = QueryUtil.getMaxOccurrences("/db/PSTN/box/dist");
		
		// This is the /db/VoIP/number collection whose index `VoIPDigitLoader` places in the {0}
		// slot of its paths.
		MIN_VOIP_NUMBER = QueryUtil.getMinOccurrences("/db/VoIP/number");
		MAX_VOIP_NUMBER = QueryUtil.getMaxOccurrences("/db/VoIP/number");
		
		MIN_VOIP_LOCATION = QueryUtil.getMinOccurrences("/db/VoIP/sys/dialNumber");
		MAX_VOIP_LOCATION = QueryUtil.getMaxOccurrences("/db/VoIP/sys/dialNumber");

		MIN_VM_DISTRIBUTION = QueryUtil.getMinOccurrences("/db/voiceMailDistributionList/entry");
		MAX_VM_DISTRIBUTION = QueryUtil.getMaxOccurrences("/db/voiceMailDistributionList/entry");
		
		MIN_SPEED_DIAL = QueryUtil.getMinOccurrences("/db/speedDial/entry");
		MAX_SPEED_DIAL = QueryUtil.getMaxOccurrences("/db/speedDial/entry");
		
		MIN_PORT_TEST = QueryUtil.getMinOccurrences("/db/portTests/entry");
		MAX_PORT_TEST = QueryUtil.getMaxOccurrences("/db/portTests/entry");
		
		MIN_UPNP_STATUS = QueryUtil.getMinOccurrences("/db/upnpStatus/entry");
		MAX_UPNP_STATUS = QueryUtil.getMaxOccurrences("/db/upnpStatus/entry");
		
		MIN_PROMPTS = QueryUtil.getMinOccurrences("/db/languages/languageSlots");
		MAX_PROMPTS = QueryUtil.getMaxOccurrences("/db/languages/languageSlots");
		
		MIN_PSTN = QueryUtil.getMinOccurrences("/db/PSTN");
		MAX_PSTN = QueryUtil.getMaxOccurrences("/db/PSTN");
		
		MIN_HUNT_GROUP = QueryUtil.getMinOccurrences("/db/huntGroups/huntGroup");
		MAX_HUNT_GROUP = QueryUtil.getMaxOccurrences("/db/huntGroups/huntGroup");
		
		// Line appearance keys are counted under /db/localExt/box, which is nested inside each
		// local extension's box entry.
		MIN_LINE_APPERANCE = QueryUtil.getMinOccurrences("/db/localExt/box/lineAppearanceKey");
		MAX_LINE_APPERANCE = QueryUtil.getMaxOccurrences("/db/localExt/box/lineAppearanceKey");
	}
}
