/*
 * When the country code at /db/countryInfo/countryCode changes, computes that country's default
 * configuration as a DataBunch and writes it through the DataManager. A failed write is only
 * logged and nothing is thrown to the caller.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.util.DefaultConfigurationHelper;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CountryCodeChanged extends SideEffect<TSCountryInformation>
{
	private static Log logger = LogFactory.getLog(CountryCodeChanged.class);

	public CountryCodeChanged()
	{
		super(CountryInfoDataAccessType.instance());
	}

	public String getDependantPath()
	{
		return "/db/countryInfo/countryCode";
	}

	public void onChange(Map<String, Integer> context, TSCountryInformation value)
	{
		// Compute the defaults for this country
		DataBunch bunch = DefaultConfigurationHelper.getCountryDefaults(value);
		try
		{			
			// The whole set of country defaults is written in one call.
			getDataManager().set(bunch);
		}
		catch (TSDataAccessException ex)
		{
			logger.error("Failed to process side effects for country code change", ex);
		}
	}
}
