/*
 * Maps the settings fields to paths in the system database and has the base loader read, write and
 * reset them. Save and default use the three-entry array for the interval, CPC detection time and
 * flash length. Fetch uses a copy of that array extended with the country-info entry.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesDetectionAndTimers;

import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.data.accesstypes.IndexAccessType;
import com.welvotor.phoenix.data.accesstypes.MillisecondsDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;
import java.util.Arrays;

public class TelephoneLinesDetectionAndTimersSettingsLoader extends AbstractModelLoader<TelephoneLinesDetectionAndTimersSettings> {

	/**
	 * Each entry pairs a model property name with a database path and a conversion type. The
	 * interval converts through the Milliseconds type and the two int fields through
	 * IndexAccessType.
	 */
	DataAccessProperties[] accessProperties =
		new DataAccessProperties[] {
			new DataAccessProperties("threeWayInterval", new MessageFormat("/db/System/flash/threeWayCallingInterval"), MillisecondsDataAccessType.instance()),
			new DataAccessProperties("cpcDetectionTime", new MessageFormat("/db/System/cpcDetectionTime"), new IndexAccessType() ),
			new DataAccessProperties("flashLength", new MessageFormat("/db/System/flash/transmittedLength"), new IndexAccessType() )
	};

	DataAccessProperties countryInfoAccessProp = new DataAccessProperties("countryInfo", new MessageFormat("/db/countryInfo/countryCode"), CountryInfoDataAccessType.instance());


	@Override
	protected void fetchModel(TelephoneLinesDetectionAndTimersSettings model)
			throws TSDataAccessException {
		// Country info is only loaded, never saved or defaulted.
		DataAccessProperties[] ap = Arrays.copyOf(accessProperties, accessProperties.length + 1);
		// The copy leaves accessProperties unchanged, so saveModel and defaultModel still see only
		// three entries. The copy is rebuilt on every fetch.
		ap[ap.length - 1] = countryInfoAccessProp;
		loadModelObject(ap, model);

	}

	@Override
	protected void saveModel(TelephoneLinesDetectionAndTimersSettings modelObject)
			throws TSDataAccessException {
		saveModelObject(accessProperties, modelObject);
	}

	@Override
	public void defaultModel(TelephoneLinesDetectionAndTimersSettings model)
			throws TSDataAccessException {
		defaultModelObject(accessProperties, model);
	 }


}
