/*
 * Produces country-specific default values for configuration entries and decides which entries a
 * page resets. getCountryDefaults builds the system-wide DTMF, disconnect and flash entries from a
 * TSCountryInformation, getAllCountryDefaults adds per-box time zone, impedance and line reversal
 * entries, and setDefaultsForCountry writes the same values into an existing bunch by matching
 * paths. setDefaultsForBunch first loads values from a defaults configuration file through a
 * lazily created, shared CommunicationManager, then overlays the country values. Page path lists
 * and custom page actions live in static maps filled through instance setters, which must run
 * before getDefaultsForPage or addCustomPageDefaults is used.
 */
package com.welvotor.data.defaults;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.Constants;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommunicationManagerImpl;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DefaultConfigurationHelper {

	/**
	 * Created on the first getDefaultsCommMgr call and reused by every later call; null until
	 * then.
	 */
	private static CommunicationManager defaultsCommMgr = null;
	
	/**
	 * Keyed by view id and shared by all instances; it is assigned only through
	 * setCustomPageDefaultActions, so it stays null until that setter runs.
	 */
	private static Map<String, CustomPageDefaultAction> customPageDefaultActions;
	/**
	 * Maps a view id to path expressions that QueryUtil.resolvePath expands into concrete paths;
	 * null until setPageDefaults runs.
	 */
	private static Map<String, List<String>> pageDefaults;

	/**
	 * The .* parts let indexed paths match, e.g. /db/localExt/box[3]/timeZone as built in
	 * getAllCountryDefaults; these patterns must keep matching the paths built there so that both
	 * routes set the same entries.
	 */
	private static final Pattern EXT_TIMEZONE_REGEX = Pattern
			.compile("/db/localExt.*/box.*/timeZone");
	private static final Pattern PSTN_IMPEDANCE_REGEX = Pattern
			.compile("/db/PSTN.*/box.*/calibrateImpedance");
	private static final Pattern PSTN_IN_PATTERN_REGEX = Pattern
			.compile("/db/PSTN.*/box.*/incomingReversalPattern");
	private static final Pattern PSTN_OUT_PATTERN_REGEX = Pattern
			.compile("/db/PSTN.*/box.*/outgoingReversalPattern");

	/**
	 * Overwrites the values of entries already in the bunch whose paths are country-dependent;
	 * entries with other paths are left unchanged, and no entries are added.
	 */
	public static void setDefaultsForCountry(TSCountryInformation countryInfo,
			DataBunch bunch) {
		// Each DTMF list is comma-separated and its default index picks one item; an index past
		// the end of the list throws ArrayIndexOutOfBoundsException, and a non-numeric item throws
		// NumberFormatException.
		String[] off = countryInfo.getCountryDTMF_OFF().split(",");
		String[] on = countryInfo.getCountryDTMF_ON().split(",");
		String defaultOn = on[countryInfo.getCountryDTMF_ON_default_idx()];
		String defaultOff = off[countryInfo.getCountryDTMF_OFF_default_idx()];
		// The chosen item is divided by 1000 and prefixed with SEC_, so the item 40 gives 0.04 and
		// the value SEC_0.04.
		float defaultOnMillis = Float.parseFloat(defaultOn) / 1000f;
		float defaultOffMillis = Float.parseFloat(defaultOff) / 1000f;
		int coImpedanceIndex = countryInfo.getCountryCOImpedence();
		// The impedance index is shifted by one, so 2 becomes INDEX3, while the disconnect and
		// flash indexes below are used as given.
		String impedanceValue = "INDEX" + (coImpedanceIndex + 1);
		int incomingInfoDefault = countryInfo
				.getCountryIncoming_Line_Rev_Default();
		int outgoingInfoDefault = countryInfo
				.getCountryOutgoing_Line_Rev_Default();
		String incomingKey = translateCountryLineReversal(incomingInfoDefault);
		String outgoingKey = translateCountryLineReversal(outgoingInfoDefault);

		for (DataEntry entry : bunch.getEntries()) {
			String path = entry.getPath();
			if (path.equals("/db/System/dtmfDetection/minOnTime")) {
				entry.setValue("SEC_" + defaultOnMillis);
			} else if (path.equals("/db/System/dtmfDetection/minOffTime")) {
				entry.setValue("SEC_" + defaultOffMillis);
			} else if (path.equals("/db/System/cpcDetectionTime")) {
				entry.setValue("INDEX"
						+ countryInfo.getCountryDisconnect_Clear_default_idx());
			} else if (path.equals("/db/System/flash/acceptedMinLength")) {
				entry.setValue("INDEX"
						+ countryInfo.getCountryFlash_Min_default_idx());
			} else if (path.equals("/db/System/flash/acceptedMaxLength")) {
				entry.setValue("INDEX"
						+ countryInfo.getCountryFlash_Max_default_idx());
			} else if (path.equals("/db/System/flash/transmittedLength")) {
				entry.setValue("INDEX"
						+ countryInfo.getCountryFlash_Trans_default_idx());
			} else if (EXT_TIMEZONE_REGEX.matcher(path).matches()) {
				entry.setValue(String.valueOf(countryInfo
						.getCountrynDefTimeZoneIndex()));
			} else if (PSTN_IMPEDANCE_REGEX.matcher(path).matches()) {
				entry.setValue(impedanceValue);
			} else if (PSTN_IN_PATTERN_REGEX.matcher(path).matches()) {
				entry.setValue(incomingKey);
			} else if (PSTN_OUT_PATTERN_REGEX.matcher(path).matches()) {
				entry.setValue(outgoingKey);
			}
		}
	}

	/**
	 * A null view id resolves every path, and an unknown view id gives an empty list; a non-null
	 * view id throws NullPointerException if setPageDefaults has not run.
	 */
	public static List<String> getDefaultsForPage(String viewId) {
		if (viewId == null) {
			return QueryUtil.resolvePath("//*");
		}
		if (pageDefaults.containsKey(viewId)) {
			List<String> paths = new ArrayList<String>();
			// The results of all expressions are concatenated in list order, so overlapping
			// expressions produce duplicate paths.
			for (String path : pageDefaults.get(viewId)) {
				paths.addAll(QueryUtil.resolvePath(path));
			}
			return paths;
		}
		return new ArrayList<String>();
	}

	/**
	 * Runs the custom action registered for the view, if there is one; views without an action
	 * leave the bunch unchanged.
	 */
	public static void addCustomPageDefaults(String viewId, DataBunch bunch) {
		if (customPageDefaultActions.containsKey(viewId)) {
			CustomPageDefaultAction action = customPageDefaultActions.get(viewId);
			action.addCustomDefaults(bunch);
		}
	}

	/**
	 * Copies country defaults only into entries the bunch already holds, found by bunch.get with
	 * the default entry; defaults with no matching entry are skipped.
	 */
	public static void addCountryDefaultsForBunch(
			TSCountryInformation countryInfo, DataBunch bunch) {
		DataBunch defaultsBunch = getAllCountryDefaults(countryInfo);
		for (DataEntry defaultsEntry : defaultsBunch.getEntries()) {
			DataEntry entry = bunch.get(defaultsEntry);
			if (entry != null) {
				entry.setValue(defaultsEntry.getValue());
			}
		}
	}

	/**
	 * Builds a new bunch with six system-wide entries, using the same value rules as
	 * setDefaultsForCountry but with no per-box entries.
	 */
	public static DataBunch getCountryDefaults(TSCountryInformation countryInfo) {
		DataBunch bunch = new DataBunch();
		String[] off = countryInfo.getCountryDTMF_OFF().split(",");
		String[] on = countryInfo.getCountryDTMF_ON().split(",");
		String defaultOn = on[countryInfo.getCountryDTMF_ON_default_idx()];
		String defaultOff = off[countryInfo.getCountryDTMF_OFF_default_idx()];
		float defaultOnMillis = Float.parseFloat(defaultOn) / 1000f;
		float defaultOffMillis = Float.parseFloat(defaultOff) / 1000f;
		DataEntry entry = bunch.createEntry("/db/System/dtmfDetection/minOnTime");
		entry.setValue("SEC_" + defaultOnMillis);
		bunch.add(entry);
		entry = bunch.createEntry("/db/System/dtmfDetection/minOffTime");
		entry.setValue("SEC_" + defaultOffMillis);
		bunch.add(entry);
		entry = bunch.createEntry("/db/System/cpcDetectionTime");
		entry.setValue("INDEX"
				+ countryInfo.getCountryDisconnect_Clear_default_idx());
		bunch.add(entry);
		entry = bunch.createEntry("/db/System/flash/acceptedMinLength");
		entry.setValue("INDEX"
				+ countryInfo.getCountryFlash_Min_default_idx());
		bunch.add(entry);
		entry = bunch.createEntry("/db/System/flash/acceptedMaxLength");
		entry.setValue("INDEX"
				+ countryInfo.getCountryFlash_Max_default_idx());
		bunch.add(entry);
		entry = bunch.createEntry("/db/System/flash/transmittedLength");
		entry.setValue("INDEX"
				+ countryInfo.getCountryFlash_Trans_default_idx());
		bunch.add(entry);
		return bunch;
	}

	public static DataBunch getAllCountryDefaults(TSCountryInformation countryInfo) {
		DataBunch bunch = getCountryDefaults(countryInfo);
		// Boxes are numbered from 1 to Constants.MAX_BOX inclusive, and every box gets the same
		// time zone index.
		for (int box = 1; box <= Constants.MAX_BOX; box++) {
			DataEntry entry = bunch.createEntry(MessageFormat.format(
					"/db/localExt/box[{0}]/timeZone", box));
			entry.setValue(String.valueOf(countryInfo
					.getCountrynDefTimeZoneIndex()));
			bunch.add(entry, true);
		}
		int coImpedanceIndex = countryInfo.getCountryCOImpedence();
		String impedanceValue = "INDEX" + (coImpedanceIndex + 1);
		int incomingInfoDefault = countryInfo
				.getCountryIncoming_Line_Rev_Default();
		int outgoingInfoDefault = countryInfo
				.getCountryOutgoing_Line_Rev_Default();
		String incomingKey = translateCountryLineReversal(incomingInfoDefault);
		String outgoingKey = translateCountryLineReversal(outgoingInfoDefault);
		// Each box gets three PSTN entries whose values are identical for every box, so a MAX_BOX
		// of 2 would add six entries here.
		for (int boxId = 1; boxId <= Constants.MAX_BOX; boxId++) {
			DataEntry entry = bunch.createEntry(MessageFormat.format(
					"/db/PSTN/box[{0}]/calibrateImpedance", boxId));
			entry.setValue(impedanceValue);
			bunch.add(entry, true);
			entry = bunch.createEntry(MessageFormat.format(
					"/db/PSTN/box[{0}]/incomingReversalPattern", boxId));
			entry.setValue(incomingKey);
			bunch.add(entry, true);
			entry = bunch.createEntry(MessageFormat.format(
					"/db/PSTN/box[{0}]/outgoingReversalPattern", boxId));
			entry.setValue(outgoingKey);
			bunch.add(entry, true);
		}
		return bunch;
	}

	// Maps the country's line reversal default code to a reversal pattern key
	private static String translateCountryLineReversal(int infoDefault) {
		switch (infoDefault) {
		case 0:
			return "IGNORE";
		case 21845:
			return "SEIZURE_AND_RELEASE";
		case 43690:
			return "SEIZURE_AND_ANSWER";
		case 65535:
			return "ANSWER_AND_RELEASE";
		// Any other code, negative ones included, gives the same key as 0.
		default:
			return "IGNORE";
		}
	}

	/**
	 * Wraps the single entry in a new bunch so that it goes through the same load-then-overlay
	 * steps as setDefaultsForBunch.
	 */
	public static void setDefaultsForEntry(TSCountryInformation countryInfo,
			DataEntry entry) throws TSDataAccessException {
		DataBunch bunch = new DataBunch();
		bunch.add(entry);
		setDefaultsForBunch(countryInfo, bunch);
	}

	public static void setDefaultsForBunch(TSCountryInformation countryInfo,
			DataBunch bunch) throws TSDataAccessException {
		// Values are read from the defaults file first, and then country values overwrite the
		// matching paths; reversing the order would let the file values replace the country ones.
		getDefaultsCommMgr().getDataManager().get(bunch);
		setDefaultsForCountry(countryInfo, bunch);
	}
	
	/**
	 * This instance setter writes a static field, so the last instance configured sets the map for
	 * every caller.
	 */
	public void setCustomPageDefaultActions(
			Map<String, CustomPageDefaultAction> customActions) {
		customPageDefaultActions = customActions;
	}

	public void setPageDefaults(Map<String, List<String>> pageDefaults) {
		DefaultConfigurationHelper.pageDefaults = pageDefaults;
	}
	
	public static CommunicationManager getDefaultsCommMgr()
			throws TSDataAccessException {
		// The first call connects to the defaults file and opens a data session; later calls
		// return the same manager without reconnecting.
		if (defaultsCommMgr == null) {
			File file = new File("ApplicationFiles/Data/newDefConfigFile.tsd");
			defaultsCommMgr = new CommunicationManagerImpl();
			defaultsCommMgr.connect(file);
			defaultsCommMgr.getDataManager().openSession();
		}
		return defaultsCommMgr;
	}
	
}
