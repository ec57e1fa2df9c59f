/*
 * Country settings stored under "/db/countryInfo". The selected country is kept in the data as its
 * numeric code and is turned back into a new TSCountryInformationImpl on each read. Most derived
 * getters read that object and split one of its comma-separated fields into an array, returning an
 * empty array when no country is set.
 */
package com.welvotor.model;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.comm.api.TSCountryInformationImpl;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.LoadableValue;
import com.welvotor.model.type.ValueHolder;

public class CountryInfo {
    private final ValueHolder<String> availableCountries;
    private final ValueHolder<TSCountryInformation> countryCode;

    public CountryInfo(Context context) {
        availableCountries = new LoadableString(context, "/db/countryInfo/availableCountries");
        // Anonymous converter: writing stores only the numeric country code as a decimal string,
        // and reading rebuilds the country object from that string.
        countryCode = new LoadableValue<TSCountryInformation>(context, "/db/countryInfo/countryCode") {
            @Override
            public String buildDbValue(TSCountryInformation modelValue) {
                return String.valueOf(modelValue.getCountryCode());
            }
            @Override
            public TSCountryInformation parseModelValue(String dbValue) {
                return getCountryFromCode(dbValue);
            }
        };
    }
    
    /**
     * Falls back to code 1 when the id cannot be parsed, including null or empty; "44" gives 44,
     * "abc" gives 1. A new object is created on every call.
     */
    public static TSCountryInformation getCountryFromCode(String id) {
        int countryCode = 1;
        try {
            countryCode = Integer.parseInt(id);
        } catch (Exception e) { /* do nothing */}
        return new TSCountryInformationImpl(countryCode);
    }

    public String getAvailableCountries() {
        return availableCountries.getValue();
    }
    public void setAvailableCountries(String availableCountries) {
        this.availableCountries.setValue(availableCountries);
    }

    public TSCountryInformation getCountryCode() {
        return countryCode.getValue();
    }
    public void setCountryCode(TSCountryInformation countryCode) {
        this.countryCode.setValue(countryCode);
    }
    
    public boolean isLineReversalActive() {
        TSCountryInformation countryInfo = getCountryCode();
        if (countryInfo != null) {
            return countryInfo.getCountryIsLineReversalActive();
        }
        return false;
    }
    
    /**
     * split(",") returns one element when there is no comma, and one empty string when the field
     * is empty.
     */
    public String[] getSupportedCarriers() {
        TSCountryInformation countryInfo = getCountryCode();
        if (countryInfo != null) {
            return countryInfo.getSupportedCarriers().split(",");
        }
        return new String[0];
    }
    
    public String[] getEmergenceNumbers() {
        TSCountryInformation countryInfo = getCountryCode();
        if (countryInfo != null) {
            return countryInfo.getCountryEmergenceNum().split(",");
        }
        return new String[0];
    }

    /**
     * Each comma-separated field is parsed as a long, for example "100,300" gives [100, 300]. An
     * empty or non-numeric field, or one with spaces, throws NumberFormatException because nothing
     * here catches it.
     */
    public Long[] getFlashMin() {
        TSCountryInformation countryInfo = getCountryCode();
        if (countryInfo == null) {
            return new Long[0];
        }
        String[] split = countryInfo.getCountryFlash_Min().split(",");
        Long[] values = new Long[split.length];
        for (int i = 0; i < split.length; i++) {
            values[i] = Long.parseLong(split[i]);
        }
        return values;
    }

    /**
     * Same parsing as getFlashMin, applied to the maximum flash values.
     */
    public Long[] getFlashMax() {
        TSCountryInformation countryInfo = getCountryCode();
        if (countryInfo == null) {
            return new Long[0];
        }
        String[] split = countryInfo.getCountryFlash_Max().split(",");
        Long[] values = new Long[split.length];
        for (int i = 0; i < split.length; i++) {
            values[i] = Long.parseLong(split[i]);
        }
        return values;
    }

    /**
     * Same parsing as getFlashMin, applied to the flash transition values.
     */
    public Long[] getFlashTrans() {
        TSCountryInformation countryInfo = getCountryCode();
        if (countryInfo == null) {
            return new Long[0];
        }
        String[] split = countryInfo.getCountryFlash_Trans().split(",");
        Long[] values = new Long[split.length];
        for (int i = 0; i < split.length; i++) {
            values[i] = Long.parseLong(split[i]);
        }
        return values;
    }

    /**
     * Same parsing as getFlashMin, applied to the disconnect clear values.
     */
    public Long[] getDisconnectClear() {
        TSCountryInformation countryInfo = getCountryCode();
        if (countryInfo == null) {
            return new Long[0];
        }
        String[] split = countryInfo.getCountryDisconnect_Clear().split(",");
        Long[] values = new Long[split.length];
        for (int i = 0; i < split.length; i++) {
            values[i] = Long.parseLong(split[i]);
        }
        return values;
    }
    
    /**
     * Each allowed code goes through getCountryFromCode, so an unparsable entry becomes code 1;
     * "1,44,x" gives countries 1, 44 and 1.
     */
    public TSCountryInformation[] getAllowedCountryCodes() {
        TSCountryInformation info = getCountryCode();
        String allowedString = info.getAllowedCountries();
        String[] allowedCodes = allowedString.split(",");
        TSCountryInformation[] allowedInfos = new TSCountryInformation[allowedCodes.length];
        for (int i = 0; i < allowedCodes.length; i++) {
            allowedInfos[i] = getCountryFromCode(allowedCodes[i]);
        }
        return allowedInfos;
    }
}
