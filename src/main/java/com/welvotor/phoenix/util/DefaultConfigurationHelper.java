/*
 * Supplies default configuration values. It holds the default paths and custom default actions for
 * each page, and derives country-specific settings from `TSCountryInformation`. The two maps are
 * static but filled through instance setters, so an instance must be configured before the static
 * lookups run. `setDefaultsForBunch` first loads stored values from a default configuration file,
 * which is opened lazily. It then overlays the country defaults on the entries the bunch already
 * holds.
 */
package com.welvotor.phoenix.util;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommunicationManagerImpl;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefaultConfigurationHelper {

	/**
	 * Created on the first `getDefaultsCommMgr` call and reused afterwards, with its session left
	 * open.
	 */
	private static CommunicationManager defaultsCommMgr = null;

	/**
	 * Both maps must be set before `getDefaultsForPage` or `addCustomPageDefaults` runs; until
	 * then they are null.
	 */
	private static Map<String, CustomPageDefaultAction> customPageDefaultActions;
	private static Map<String, List<String>> pageDefaults;

	public static List<String> getDefaultsForPage(String viewId) {
		// A null view id means every path in the data, and an unknown view yields an empty list.
		// Each configured path may resolve to several concrete paths.
		if (viewId == null) return QueryUtil.resolvePath("//*");
		if (!pageDefaults.containsKey(viewId)) return new ArrayList<String>();

		List<String> paths = new ArrayList<String>();
		for (String path : pageDefaults.get(viewId)) {
			paths.addAll(QueryUtil.resolvePath(path));
		}

		return paths;
	}

	public static void addCustomPageDefaults(String viewId, DataBunch bunch) {
		if(customPageDefaultActions.containsKey(viewId)) {
			CustomPageDefaultAction action = customPageDefaultActions.get(viewId);
			action.addCustomDefaults(bunch);
		}
	}

	public static void addCountryDefaultsForBunch(TSCountryInformation countryInfo, DataBunch bunch) {
		DataBunch defaultsBunch = getAllCountryDefaults(countryInfo);
		for (DataEntry defaultsEntry : defaultsBunch.getEntries()) {
			// Only entries already present in the caller's bunch take a default. Defaults with no
			// matching entry are ignored.
			DataEntry entry = bunch.get(defaultsEntry);
			if(entry != null) {
				entry.setValue(defaultsEntry.getValue());
			}
		}
	}

	public static DataBunch getCountryDefaults(TSCountryInformation countryInfo) {
		DataBunch bunch = new DataBunch();

		// Each list is comma separated. The default index picks one element, which is then divided
		// by 1000, so "40" is stored as "SEC_0.04".
		String off[] = countryInfo.getCountryDTMF_OFF().split(",");
		String on[] = countryInfo.getCountryDTMF_ON().split(",");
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
		// The index is appended with no separator, so index 2 becomes "INDEX2".
		entry.setValue("INDEX" + countryInfo.getCountryDisconnect_Clear_default_idx());
		bunch.add(entry);
		entry = bunch.createEntry("/db/System/flash/acceptedMinLength");
		entry.setValue("INDEX" + countryInfo.getCountryFlash_Min_default_idx());
		bunch.add(entry);
		entry = bunch.createEntry("/db/System/flash/acceptedMaxLength");
		entry.setValue("INDEX" + countryInfo.getCountryFlash_Max_default_idx());
		bunch.add(entry);
		entry = bunch.createEntry("/db/System/flash/transmittedLength");
		entry.setValue("INDEX" + countryInfo.getCountryFlash_Trans_default_idx());
		bunch.add(entry);

		return bunch;
	}

	public static DataBunch getAllCountryDefaults(TSCountryInformation countryInfo) {
		DataBunch bunch = getCountryDefaults(countryInfo);

		// Every box from 1 to `MAX_BOX` gets the same time zone index.
		for (int box = 1; box <= Constants.MAX_BOX; box++) {
			DataEntry entry = bunch.createEntry(MessageFormat.format("/db/localExt/box[{0}]/timeZone", box));
			entry.setValue(String.valueOf(countryInfo.getCountrynDefTimeZoneIndex()));
			bunch.add(entry, true);
		}

		int coImpedanceIndex = countryInfo.getCountryCOImpedence();
		// Shifted by one, so impedance index 0 becomes "INDEX1".
		String impedanceValue = "INDEX" + (coImpedanceIndex + 1);

		int incomingInfoDefault = countryInfo.getCountryIncoming_Line_Rev_Default();
		int outgoingInfoDefault = countryInfo.getCountryOutgoing_Line_Rev_Default();

		// Each field is translated once here and reused for all boxes below.
		String incomingKey = translateCountryLineReversal(incomingInfoDefault);
		String outgoingKey = translateCountryLineReversal(outgoingInfoDefault);

		for (int boxId = 1; boxId <= Constants.MAX_BOX; boxId++) {
			DataEntry entry = bunch.createEntry(MessageFormat.format("/db/PSTN/box[{0}]/calibrateImpedance", boxId));
			entry.setValue(impedanceValue);
			bunch.add(entry, true);

			entry = bunch.createEntry(MessageFormat.format("/db/PSTN/box[{0}]/incomingReversalPattern", boxId));
			entry.setValue(incomingKey);
			bunch.add(entry, true);

			entry = bunch.createEntry(MessageFormat.format("/db/PSTN/box[{0}]/outgoingReversalPattern", boxId));
			entry.setValue(outgoingKey);
			bunch.add(entry, true);
		}
		return bunch;
	}

	// maps the country line reversal defaults to reversal pattern keys
	private static String translateCountryLineReversal(int infoDefault) {
		// Values outside the listed codes fall back to "IGNORE", the same as 0.
		switch (infoDefault) {
		case 0:
			return "IGNORE";

		case 21845:
			return "SEIZURE_AND_RELEASE";

		case 43690:
			return "SEIZURE_AND_ANSWER";

		case 65535:
			return "ANSWER_AND_RELEASE";

		default:
			return "IGNORE";
		}
	}

	/**
	 * Wraps the single entry in a bunch so it follows the same load-then-overlay path.
	 */
	public static void setDefaultsForEntry(TSCountryInformation countryInfo, DataEntry entry) throws TSDataAccessException {
		DataBunch bunch = new DataBunch();
		bunch.add(entry);

		setDefaultsForBunch(countryInfo,bunch);
	}

	public static void setDefaultsForBunch(TSCountryInformation countryInfo, DataBunch bunch) throws TSDataAccessException {
		// Stored values are loaded first so the country overlay wins. Reversing the two steps
		// would let file values replace the country defaults.
		getDefaultsCommMgr().getDataManager().get(bunch);
		addCountryDefaultsForBunch(countryInfo, bunch);
	}

	/**
	 * An instance setter writes the shared static map, so the last call on any instance wins.
	 */
	public void setCustomPageDefaultActions(Map<String, CustomPageDefaultAction> customActions) {
		customPageDefaultActions = customActions;
	}

	public void setPageDefaults(Map<String, List<String>> pageDefaults) {
		DefaultConfigurationHelper.pageDefaults = pageDefaults;
	}

	/**
	 * Lazily connects to the default configuration file.
	 * @return the communication manager for the default configuration
	 * @throws TSDataAccessException
	 */
	public static CommunicationManager getDefaultsCommMgr() throws TSDataAccessException{
		if(defaultsCommMgr ==  null){
				// The path is relative to the working directory. The session is opened here once
				// and kept open for later calls.
				File file = new File("ApplicationFiles/Data/newDefConfigFile.tsd");
				defaultsCommMgr = new CommunicationManagerImpl();
				defaultsCommMgr.connect(file);
				defaultsCommMgr.getDataManager().openSession();
		}
		return defaultsCommMgr;
	}

}
