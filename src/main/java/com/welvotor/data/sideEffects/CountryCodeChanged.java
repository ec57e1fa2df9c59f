/*
 * Reacts to a change of the country code by fetching that country's default configuration and
 * writing it through the data manager in one set call. A failed write is logged and not rethrown.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.comm.api.TSCountryInformationImpl;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.defaults.DefaultConfigurationHelper;
import com.welvotor.data.impl.DataBunch;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * When a country code is changed, adjust the defaults to this new code.
 *
 */
public class CountryCodeChanged extends SideEffect
{
	private static Log logger = LogFactory.getLog(CountryCodeChanged.class);

	public String getDependantPath()
	{
		return "/db/countryInfo/countryCode";
	}

	public void onChange(Map<String, Integer> context, String value)
	{
		// Any value parseInt rejects, such as null or text like abc, leaves the code at 1; the
		// value 44 gives 44.
		int code = 1; //fall back to country code 1
		try
		{
			code = Integer.parseInt(value);
		}
		catch (Exception e)
		{
			//ignore
		}

		TSCountryInformation countryInformation = new TSCountryInformationImpl(code);
		// The defaults depend only on the parsed code, not on the context of the changed entry.
		DataBunch bunch = DefaultConfigurationHelper.getCountryDefaults(countryInformation);

		try
		{
			//commit the country defaults
			getDataManager().set(bunch);
		}
		catch (TSDataAccessException e)
		{
			logger.error("Failed to process side effects for country code change", e);
		}
	}
}
