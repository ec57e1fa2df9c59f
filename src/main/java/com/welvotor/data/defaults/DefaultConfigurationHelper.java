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

/**
 * Static helper that fills configuration entries with per-country default values; its maps are set
 * through instance setters but held in static fields shared by every caller.
 */
public class DefaultConfigurationHelper {

    private static CommunicationManager defaultsCommMgr = null;
    private static Map<String,CustomPageDefaultAction> customPageDefaultActions;
    private static Map<String, List<String>> pageDefaults;

    private static final Pattern EXT_TIMEZONE_REGEX = Pattern.compile("/db/localExt.*/box.*/timeZone");
    private static final Pattern PSTN_IMPEDANCE_REGEX = Pattern.compile("/db/PSTN.*/box.*/calibrateImpedance");
    private static final Pattern PSTN_IN_PATTERN_REGEX = Pattern.compile("/db/PSTN.*/box.*/incomingReversalPattern");
    private static final Pattern PSTN_OUT_PATTERN_REGEX = Pattern.compile("/db/PSTN.*/box.*/outgoingReversalPattern");

    /**
     * Overwrites values only on entries already present in the bunch whose path matches a known
     * country setting; other entries are left untouched and nothing is added.
     */
    public static void setDefaultsForCountry(TSCountryInformation countryInfo, DataBunch bunch) {
        String[] off = countryInfo.getCountryDTMF_OFF().split(",");
        String[] on = countryInfo.getCountryDTMF_ON().split(",");
        // The default index must lie inside the comma-split list, or an
        // ArrayIndexOutOfBoundsException is thrown.
        String defaultOn=on[countryInfo.getCountryDTMF_ON_default_idx()];
        String defaultOff=off[countryInfo.getCountryDTMF_OFF_default_idx()];
        // Despite the name, the value is the listed number divided by 1000, so "40" becomes 0.04
        // and is stored as "SEC_0.04".
        float defaultOnMillis = Float.parseFloat(defaultOn)/1000;
        float defaultOffMillis = Float.parseFloat(defaultOff)/1000;

        int coImpedanceIndex = countryInfo.getCountryCOImpedence();
        // The country index is zero-based but the stored key is one-based: index 0 gives "INDEX1".
        String impedanceValue = "INDEX" + (coImpedanceIndex + 1);

        int incomingInfoDefault = countryInfo.getCountryIncoming_Line_Rev_Default();
        int outgoingInfoDefault = countryInfo.getCountryOutgoing_Line_Rev_Default();
        String incomingKey = translateCountryLineReversal(incomingInfoDefault);
        String outgoingKey = translateCountryLineReversal(outgoingInfoDefault);

        for (DataEntry entry : bunch.getEntries()) {
            String path = entry.getPath();
            if (path.equals("/db/System/dtmfDetection/minOnTime")) {
                entry.setValue("SEC_" + defaultOnMillis);
            } else if (path.equals("/db/System/dtmfDetection/minOffTime")) {
                entry.setValue("SEC_" + defaultOffMillis);
            } else if (path.equals("/db/System/cpcDetectionTime")) {
                entry.setValue("INDEX" + countryInfo.getCountryDisconnect_Clear_default_idx());
            } else if (path.equals("/db/System/flash/acceptedMinLength")) {
                entry.setValue("INDEX" + countryInfo.getCountryFlash_Min_default_idx());
            } else if (path.equals("/db/System/flash/acceptedMaxLength")) {
                entry.setValue("INDEX" + countryInfo.getCountryFlash_Max_default_idx());
            } else if (path.equals("/db/System/flash/transmittedLength")) {
                entry.setValue("INDEX" + countryInfo.getCountryFlash_Trans_default_idx());
            } else if (EXT_TIMEZONE_REGEX.matcher(path).matches()) {
                entry.setValue(String.valueOf(countryInfo.getCountrynDefTimeZoneIndex()));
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
     * A null view id means the whole page set, so every path in the data is returned; an unknown
     * view id yields an empty list.
     */
    public static List<String> getDefaultsForPage(String viewId) {
        if (viewId == null) {
            return QueryUtil.resolvePath("//*");
        }
        // Throws NullPointerException if setPageDefaults was never called.
        if (pageDefaults.containsKey(viewId)) {
            List<String> paths = new ArrayList<String>();
            for (String path : pageDefaults.get(viewId)) {
                // Each configured path may expand to several concrete paths, and all of them are
                // collected in order.
                paths.addAll(QueryUtil.resolvePath(path));
            }
            return paths;
        }
        return new ArrayList<String>();
    }

    public static void addCustomPageDefaults(String viewId, DataBunch bunch){
        // Throws NullPointerException if setCustomPageDefaultActions was never called; view ids
        // without an action are ignored.
        if(customPageDefaultActions.containsKey(viewId)){
            CustomPageDefaultAction action = customPageDefaultActions.get(viewId);
            action.addCustomDefaults(bunch);
        }
    }

    /**
     * Copies country defaults only onto entries the bunch already holds; defaults with no matching
     * entry are dropped.
     */
    public static void addCountryDefaultsForBunch(TSCountryInformation countryInfo, DataBunch bunch) {
        DataBunch defaultsBunch = getAllCountryDefaults(countryInfo);
        for (DataEntry defaultsEntry : defaultsBunch.getEntries()) {
            DataEntry entry = bunch.get(defaultsEntry);
            if (entry != null) {
                entry.setValue(defaultsEntry.getValue());
            }
        }
    }

    /**
     * Builds a new bunch of system-wide country defaults, without the per-box PSTN and extension
     * values.
     */
    public static DataBunch getCountryDefaults(TSCountryInformation countryInfo) {
        DataBunch bunch = new DataBunch();

        String[] off = countryInfo.getCountryDTMF_OFF().split(",");
        String[] on = countryInfo.getCountryDTMF_ON().split(",");
        String defaultOn=on[countryInfo.getCountryDTMF_ON_default_idx()];
        String defaultOff=off[countryInfo.getCountryDTMF_OFF_default_idx()];
        float defaultOnMillis    = Float.parseFloat(defaultOn)/1000;
        float defaultOffMillis   = Float.parseFloat(defaultOff)/1000;

        DataEntry entry = bunch.createEntry("/db/System/dtmfDetection/minOnTime");
        entry.setValue("SEC_" + defaultOnMillis);
        bunch.add(entry);

        entry = bunch.createEntry("/db/System/dtmfDetection/minOffTime");
        entry.setValue("SEC_" + defaultOffMillis);
        bunch.add(entry);

        entry = bunch.createEntry("/db/System/cpcDetectionTime");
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

        // Any country code other than 1 gets E1 digital line settings; code 1 gets no digital line
        // entries at all.
        if (countryInfo.getCountryCode() != 1) {
            entry = bunch.createEntry("/db/digitalLines/System/activeChannels");
            entry.setValue("ACTIVE_CHANNELS_30");
            bunch.add(entry);

            entry = bunch.createEntry("/db/digitalLines/System/DChannel");
            entry.setValue("D_CHANNEL_16");
            bunch.add(entry);

            entry = bunch.createEntry("/db/digitalLines/System/lineCoding");
            entry.setValue("LINE_CODING_HDB3");
            bunch.add(entry);

            entry = bunch.createEntry("/db/digitalLines/System/lineFraming");
            entry.setValue("FF_E1_CRC");
            bunch.add(entry);
        }
        return bunch;
    }

    /**
     * Generates defaults for country, including PSTN and ext timezone
     */
    public static DataBunch getAllCountryDefaults(TSCountryInformation countryInfo) {
        // Starts from the system-wide defaults and adds per-box entries for every box from 1 to
        // MAX_BOX, whether or not the box exists.
        DataBunch bunch = getCountryDefaults(countryInfo);

        for (int box = 1; box <= Constants.MAX_BOX; box++) {
            // Create this path for every box imaginable
            DataEntry entry = bunch.createEntry(MessageFormat.format("/db/localExt/box[{0}]/timeZone", box));
            entry.setValue(String.valueOf(countryInfo.getCountrynDefTimeZoneIndex()));
            // The second argument is passed for every per-box entry, unlike the system-wide
            // entries added above.
            bunch.add(entry, true);
        }

        int coImpedanceIndex = countryInfo.getCountryCOImpedence();
        String impedanceValue = "INDEX" + (coImpedanceIndex + 1);

        int incomingInfoDefault = countryInfo.getCountryIncoming_Line_Rev_Default();
        int outgoingInfoDefault = countryInfo.getCountryOutgoing_Line_Rev_Default();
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

    /**
     * Maps the country's line reversal code to a pattern key; any value other than the three
     * listed becomes "IGNORE".
     */
    private static String translateCountryLineReversal(int infoDefault) {
        switch(infoDefault){
        case 65535:
            return "ANSWER_AND_RELEASE";
        case 43690:
            return "SEIZURE_AND_ANSWER";
        case 21845:
            return "SEIZURE_AND_RELEASE";
        }
        return "IGNORE";

    }

    /**
     * Wraps a single entry in a bunch so it goes through the same defaults-file read and country
     * override as a full bunch.
     */
    public static void setDefaultsForEntry(
            TSCountryInformation countryInfo, DataEntry entry)
                    throws TSDataAccessException {
        DataBunch bunch = new DataBunch();
        bunch.add(entry);
        setDefaultsForBunch(countryInfo, bunch);
    }

    public static void setDefaultsForBunch(TSCountryInformation countryInfo,
            DataBunch bunch) throws TSDataAccessException {
        // Loads values from the defaults file first, then the country values overwrite the
        // matching ones, so country settings win.
        getDefaultsCommMgr().getDataManager().get(bunch);
        setDefaultsForCountry(countryInfo, bunch);
    }

    public void setCustomPageDefaultActions(Map<String,CustomPageDefaultAction> customActions){
        customPageDefaultActions = customActions;
    }
    
    public void setPageDefaults(Map<String, List<String>> pageDefaults) {
        DefaultConfigurationHelper.pageDefaults = pageDefaults;
    }

    /**
     * Opens the defaults file lazily on first use and keeps the connection and session for later
     * calls; this is not synchronized, so concurrent first calls may each create a manager.
     */
    public static CommunicationManager getDefaultsCommMgr() throws TSDataAccessException {
        if(defaultsCommMgr == null){
            File file = new File("ApplicationFiles/Data/newDefConfigFile.tsd");
            defaultsCommMgr = new CommunicationManagerImpl();
            defaultsCommMgr.connect(file);
            defaultsCommMgr.getDataManager().openSession();
        }
        return defaultsCommMgr;
    }
}
