package com.welvotor.ui.commands;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.model.CountryInfo;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * On load check the country, if unset then load prompts. 
 */
public class CheckCountryCommand extends PhoenixCommand{

	/**
	 * doExecuteCommand never changes this flag.
	 */
	public boolean canceled = false;
	@Override
	protected void doExecuteCommand() {
		// Acts only when the system's country code is 0. A non-numeric preferredCountryCode throws
		// NumberFormatException. The round trip through Integer normalizes the value, so "027" is
		// looked up as "27".
		if(isCountryDefaulted()) {
			String sCode = XMLConfiguration.getInstallSettings().get("installSettings/preferredCountryCode");
			Integer code = 0; 
			if(sCode != null)
			{
				code = Integer.parseInt(sCode);
				//show setting from installSetting only when country is empty.
				TSCountryInformation countryToSet = CountryInfo.getCountryFromCode(String.valueOf(code));
				getDb().getCountryInfo().setCountryCode(countryToSet);
				// Prompts are loaded only on a live system. An unknown code yields Country_None.
				if (getDb().isLiveSystem()) {
					handlePrompts(Country.getCountryFromCode(code));
				}
			}
		}
	}
	
	public void handlePrompts(Country country) {
		LoadDefaultLanguageFileCommand loadPrompt = new LoadDefaultLanguageFileCommand(country);
		loadPrompt.execute();
	}
	
	/**
	 * Gets the already loaded prompts from the system
	 * @return
	 * @throws TSDataAccessException
	 */
	public List<String> getLoadedLocales() throws TSDataAccessException {
		// The manifest is split on CRLF, blank lines are dropped and entries are upper-cased. For
		// example, "en\r\n\r\nfr" gives [EN, FR]. With no value the list is empty.
		DataEntry entry = new DataEntry("/db/platform/promptsManifest");
		getDataManager().get(entry);
		List<String> langs = new ArrayList<>();
		
		if (entry.hasValue()) {
			String[] split = entry.getValue().split("\r\n");
			for (String lang : split) {
				if (lang.length() > 0) {
					langs.add(lang.toUpperCase());
				}
			}
		}
		return langs;
	}
	
	/*
	 * Retrieves the country code from the DB; a code of 0 means the country is not set.
	 */
	private boolean isCountryDefaulted() {
		// An access error counts as "not defaulted". A null or non-numeric value throws
		// NumberFormatException out of this method.
		boolean defaultCountry = false;
		final String COUNTRY_CODE_PATH = "/db/countryInfo/countryCode";
		try {
			String countryCode = getCommunicationManager().getDataManager().get(COUNTRY_CODE_PATH);
			Integer numericCode = Integer.parseInt(countryCode);
			if(numericCode == 0){
				defaultCountry = true;
			}
		} catch (TSDataAccessException e) {
			logger.error("Failed to resolve country code", e);
		}
		
		return defaultCountry;
	}
	public boolean isCanceled(){
		return canceled;
	}
}
