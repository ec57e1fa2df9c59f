/*
 * Moves the settings between the model and the device database. fetchModel loads min length, max
 * length and tolerance plus countryInfo through the generic property mechanism, then reads
 * audioLevel separately through a DataBunch. saveModel writes only the three shared properties and
 * audioLevel, so countryInfo is never written. defaultModel defaults the three properties and
 * audioLevel, but not countryInfo.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.extensionsRegularAnalog;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.accesstypes.IndexAccessType;
import com.welvotor.phoenix.data.accesstypes.MillisecondsDataAccessType;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;
import java.util.Arrays;

public class ExtensionsRegularAnalogSettingsLoader extends AbstractModelLoader<ExtensionsRegularAnalogSettings> {
	DataAccessType<Integer> indexAccessType = new IndexAccessType();
	private DataAccessType<TSCountryInformation> countryType = CountryInfoDataAccessType.instance();
	
	/**
	 * All three methods share this array. Each method copies it before appending, so it always
	 * keeps exactly these three entries.
	 */
	DataAccessProperties[] accessProperties = { 
			new    DataAccessProperties("minLength", new MessageFormat("/db/System/flash/acceptedMinLength"), indexAccessType),
			new    DataAccessProperties("maxLength", new MessageFormat("/db/System/flash/acceptedMaxLength"), indexAccessType),
			new    DataAccessProperties("terminationTolerance", new MessageFormat("/db/System/ringbackCallTerminationTolerance"), MillisecondsDataAccessType.instance()),
			};
	/**
	 * The request uses this unindexed path, while the reply is looked up under its indexed form.
	 */
	String audioLevelPath = "/db/localExt/box/audioLevel";
	DataAccessType<AudioLevel> audioLevelAccessType = new EnumDataAccessType<AudioLevel>(AudioLevel.class);
	DataAccessProperties countryInfoAccessProp = new DataAccessProperties("countryInfo", new MessageFormat("/db/countryInfo/countryCode"), countryType);
	
	@Override
	protected void fetchModel(ExtensionsRegularAnalogSettings model) throws TSDataAccessException {
		
		// The array grows by one so countryInfo is loaded without joining accessProperties, which
		// saveModel uses.
		DataAccessProperties[] ap = Arrays.copyOf(accessProperties, accessProperties.length+1);
		ap[ap.length-1] = countryInfoAccessProp;
		loadModelObject(ap, model);
		
		DataBunch bunch = new DataBunch();
		bunch.add(new DataEntry(audioLevelPath), true);
		getDataManager().get(bunch);
		// The value is fetched under the fully indexed form of audioLevelPath.
		DataEntry entry = bunch.get("/db/localExt[1]/box[1]/audioLevel");
		model.setAudioLevel(audioLevelAccessType.translateValueForModel(entry.getPath(), entry.getValue()));
	}
	
	@Override
	protected void saveModel(ExtensionsRegularAnalogSettings modelObject) throws TSDataAccessException {
		saveModelObject(accessProperties, modelObject);
		
		DataBunch bunch = new DataBunch();
		DataEntry entry = new DataEntry(audioLevelPath);
		// The enum is converted to its database form before the set request is sent.
		entry.setValue(audioLevelAccessType.translateValueForDB(entry.getPath(), modelObject.getAudioLevel()));
		bunch.add( entry, true);
		getDataManager().set(bunch);
	}
	
	@Override
	public void defaultModel(ExtensionsRegularAnalogSettings model) throws TSDataAccessException{
		
		DataAccessProperties[] ap = Arrays.copyOf(accessProperties, accessProperties.length+1);
		// Unlike fetch and save, the default for audioLevel goes through the generic mechanism,
		// using the indexed path.
		ap[ap.length-1] = new DataAccessProperties("audioLevel", new MessageFormat("/db/localExt[1]/box[1]/audioLevel"), audioLevelAccessType);
		defaultModelObject(ap, model);
		
	}
}
