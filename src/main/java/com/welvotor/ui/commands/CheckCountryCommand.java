/*
 * When the unit's country code reads 0, applies the install-time preferred country. It sets the
 * country code and loads default prompts on a live system. For systems with digital lines, it also
 * sets framing, coding, D channel and active channels, and makes sure the matching G.711 codec is
 * among the external extension codecs. With no preferred code configured, nothing changes;
 * getLoadedLocales separately lists prompt languages from the unit's manifest.
 */
package com.welvotor.ui.commands;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.model.CountryInfo;
import com.welvotor.model.DigitalLinesActiveChannels;
import com.welvotor.model.DigitalLinesCoding;
import com.welvotor.model.DigitalLinesDChannel;
import com.welvotor.model.DigitalLinesFraming;
import com.welvotor.model.VoIPCodec;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.util.ArrayList;
import java.util.List;

public class CheckCountryCommand extends PhoenixCommand {

	/**
	 * Starts false and is not changed by this class; isCanceled reports it.
	 */
	public boolean canceled = false;

	protected void doExecuteCommand(){
		if (isCountryDefaulted()){
			// see if there's a pre-selected country
			String sCode = XMLConfiguration.getInstallSettings().get("installSettings/preferredCountryCode");
			// The parse-and-toString round trip normalizes the configured text, so "044" becomes
			// code 44 and lookup key "44". Non-numeric text throws NumberFormatException from
			// here.
			Integer code = 0;
			if (sCode != null)
			{
				code = Integer.parseInt(sCode);

				TSCountryInformation countryToSet = CountryInfo.getCountryFromCode(String.valueOf(code));
				getDb().getCountryInfo().setCountryCode(countryToSet);
				// once the code is set, set the voip and tones
				if (getDb().isLiveSystem())
				{
					//Load the default prompts for the country
					handlePrompts(Country.getCountryFromCode(code));
				}

				if (getDb().hasE1T1s())
				{
					Boolean codecAvailable = false;
					// Code 1 takes ESF framing, B8ZS coding, D channel 24 and 23 active channels,
					// and requires G711u. Every other code takes E1 CRC framing, HDB3 coding, D
					// channel 16 and 30 active channels, and requires G711a.
					if (code.intValue() == 1)
					{
						List<VoIPCodec> codecs = new ArrayList<VoIPCodec>();
						
						getDb().getDigitalLinesSystem().setLineFraming(DigitalLinesFraming.FF_ESF);
						getDb().getDigitalLinesSystem().setLineCoding(DigitalLinesCoding.LINE_CODING_B8ZS);
						getDb().getDigitalLinesSystem().setDChannel(DigitalLinesDChannel.D_CHANNEL_24);
						getDb().getDigitalLinesSystem().setActiveChannels(DigitalLinesActiveChannels.ACTIVE_CHANNELS_23);
						
						// Copies codecs until the required one is met. Only when it is absent is
						// the list written back, holding all existing codecs with the required one
						// last; otherwise the existing list is left as is.
						for (VoIPCodec codec : getDb().getVoIPSys().getExternalExtensionsCodecs())
						{
							codecs.add(codec);
							if (codec == VoIPCodec.G711u)
							{
								codecAvailable = true;
								break;
							}
						}
						if (!codecAvailable)
						{
							codecs.add(VoIPCodec.G711u);
							getDb().getVoIPSys().setExternalExtensionsCodecs(codecs);
						}
							
					}
					else {
						codecAvailable = false;
						List<VoIPCodec> codecs = new ArrayList<VoIPCodec>();
						
						getDb().getDigitalLinesSystem().setLineFraming(DigitalLinesFraming.FF_E1_CRC);
						getDb().getDigitalLinesSystem().setLineCoding(DigitalLinesCoding.LINE_CODING_HDB3);
						getDb().getDigitalLinesSystem().setDChannel(DigitalLinesDChannel.D_CHANNEL_16);
						getDb().getDigitalLinesSystem().setActiveChannels(DigitalLinesActiveChannels.ACTIVE_CHANNELS_30);
						
						for (VoIPCodec codec : getDb().getVoIPSys().getExternalExtensionsCodecs())
						{
							codecs.add(codec);
							if (codec == VoIPCodec.G711a)
							{
								codecAvailable = true;
								break;
							}
						}
						
						if (!codecAvailable)
						{
							codecs.add(VoIPCodec.G711a);
							getDb().getVoIPSys().setExternalExtensionsCodecs(codecs);
						}
					}
				}
			}
		}
	}

	public void handlePrompts(Country country){
		// Builds a prompt-loading command for the given country and executes it immediately.
		LoadDefaultLanguageFileCommand loadPrompt = new LoadDefaultLanguageFileCommand((country));
		loadPrompt.execute();
	}

	public List<String> getLoadedLocales() throws TSDataAccessException {
		DataEntry entry = new DataEntry("/db/platform/promptsManifest");
		getDataManager().get(entry);
		List<String> langs = new ArrayList<String>();
		if (entry.hasValue()) {
			// Manifest lines are split on CRLF, empty entries are dropped and the rest
			// upper-cased, so "en\r\nfr\r\n" gives [EN, FR]. An entry with no value gives an empty
			// list.
			String[] split = entry.getValue().split("\r\n");
			for (String lang : split) {
				if (lang.length() > 0) {
					langs.add(lang.toUpperCase());
				}
			}
		}
		return langs;
	}

	private boolean isCountryDefaulted(){
		boolean defaultCountry = false;
		String COUNTRY_CODE_PATH = "/db/countryInfo/countryCode";

		try {
			// Only a numeric 0 counts as defaulted. A read failure is logged and counts as not
			// defaulted, while a non-numeric value throws NumberFormatException out of this
			// method.
			String countryCode = getCommunicationManager().getDataManager().get(COUNTRY_CODE_PATH);
			Integer numericCode = Integer.parseInt(countryCode);

			if (numericCode == 0){
				defaultCountry = true;
			}
		} catch (TSDataAccessException e) {
			logger.error("Failed to resolve country code", e);
		}

		return defaultCountry;
	}

	public boolean isCanceled() {
		return canceled;
	}
}//end CheckCountryCommand
