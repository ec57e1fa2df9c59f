/*
 * Builds the LicensedAddon model from the data layer and never writes it back. fetchModel records
 * the connected box, loads the country info, and takes the feature list for the country's region
 * suffix. It stores those features in the model by name. Only when the communication manager
 * reports a system connection does it then read each active box's key code entry and each
 * feature's per-box values. Country info has to be loaded first, because the region that picks the
 * features comes from it.
 */
package com.welvotor.phoenix.licensedaddon;

import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class LicensedAddonLoader extends AbstractModelLoader<LicensedAddon> {

	/**
	 * The {0} slot takes the box id, so each active box gets its own key code path.
	 */
	private static final MessageFormat DB_KEY_CODE_PATH = new MessageFormat(
	"/db/platform/box[{0}]/unitKeyCodeID");

	/**
	 * Holds one entry, the country info read from /db/countryInfo/countryCode; fetchModel loads it
	 * before anything else.
	 */
	private DataAccessProperties[] licensedAddonProperties;

	public LicensedAddonLoader() {
		licensedAddonProperties = new DataAccessProperties[] { 
				new DataAccessProperties("countryInfo", new MessageFormat(
				"/db/countryInfo/countryCode"), CountryInfoDataAccessType.instance()) };
	}


	/**
	 * The box id is joined into each path as plain text and into each property name in brackets,
	 * so each box's values are read and addressed separately. The {0} slot stays open for a
	 * feature path element; with box 2 and "powerPack" the state path reads
	 * /db/feature/box[2]/powerPack/state. Scope and state are parsed into enums with null-like
	 * fallbacks; status may be null.
	 */
	private DataAccessProperties[] getFeatureProperties(int unitId) {
		return new DataAccessProperties[] { 
				new DataAccessProperties("resourceKey", 
						new MessageFormat("/db/feature/box[" + unitId + "]/{0}/resourceKey"), DataAccessType.STRING),
				new DataAccessProperties("scopeMap[" + unitId + "]", 
						new MessageFormat("/db/feature/box[" + unitId + "]/{0}/scope"), 
						new EnumDataAccessType<TSFeatureScope>(
								TSFeatureScope.class, TSFeatureScope.NULL_SCOPE)),
								new DataAccessProperties("dataMap[" + unitId + "]", 
										new MessageFormat("/db/feature/box[" + unitId + "]/{0}/data"),
										DataAccessType.STRING),
										new DataAccessProperties("stateMap[" + unitId + "]",
												new MessageFormat("/db/feature/box[" + unitId + "]/{0}/state"),
												new EnumDataAccessType<TSFeatureStatus>(
														TSFeatureStatus.class, TSFeatureStatus.FEATURE_STATUS_NULL)),
														new DataAccessProperties("statusMap[" + unitId + "]",
																new MessageFormat("/db/feature/box[" + unitId + "]/{0}/status"),
																DataAccessType.NULLABLE_INTEGER) };
	}

	@Override
	protected void fetchModel(LicensedAddon model) throws TSDataAccessException {
		CommunicationManager communicationManager = getCommunicationManager();
		// The same properties supply the connected box here and the active boxes for both loops
		// below.
		TSProperties props = TSPropertiesLoader.getSystemProperties(communicationManager);
		model.setConnectedBox(props.getConnectedBox());

		// load country info
		loadModelObject(licensedAddonProperties, model);

		// get the list of features for this region.
		String region = model.getCountryInfo().getRegionSuffix();
		// A region with no branch in getFeaturesForRegion gives an empty list, so the model then
		// has no features.
		List<TSFeature> features = getFeaturesForRegion(region);
		for(TSFeature x : features) {
			// Keyed by feature name, so a second feature with the same name would replace the
			// first.
			model.getFeatures().put(x.getName(), x);
		}

		// On a non-system connection the system ids are never read and the feature maps stay
		// empty. getCurrentState then falls back to the feature's default state.
		if(communicationManager.isSystem()) {
			// load systemIds
			for(TSBox x : props.getActiveBoxes()) {
				DataEntry entry = new DataEntry(DB_KEY_CODE_PATH.format(new Object[] { x.getId() }));
				// The get call fills in the entry, and its value is read on the next line.
				getDataManager().get(entry);
				// Keyed by the box id as a string, for example "3".
				model.getSystemIds().put(String.valueOf(x.getId()), entry.getValue());
			}

			// load the features info.
			for(TSFeature x : features) {
				for(TSBox b : props.getActiveBoxes()) {
					// A feature that needs the network is skipped on boxes that are not network
					// enabled; other features load for every active box.
					if(!b.getNetworkEnabled() && x.isNetworkRequired()) {
						continue; // not directly connected
					}
					DataAccessProperties[] ps = getFeatureProperties(b.getId());
					for(String e : x.getPathElements()) {
						// Each path element is loaded on its own into the same feature. Repeated
						// values for one map key are kept only if larger, because TSFeature's maps
						// keep the largest value.
						loadModelObject(ps, x, e);
					}
				}
			}
		}
	}


	/**
	 * The region is matched without regard to case. US and AU get five features, including the
	 * extended warranty. The other listed regions get four. A null or unlisted region gets an
	 * empty list.
	 */
	private List<TSFeature> getFeaturesForRegion(String region) {
		List<TSFeature> features = new ArrayList<TSFeature>();
		if("US".equalsIgnoreCase(region)) {
			features.add(new AttendantConsoleFeature());
			features.add(new ExtendedWarrantyFeature());
			features.add(new CallReportingFeature());
			features.add(new PowerPackFeature());
			features.add(new ExtendedVoiceMailFeature());
		}
		else if("ZA".equalsIgnoreCase(region)) {
			features.add(new AttendantConsoleFeature());
			features.add(new CallReportingFeature());
			features.add(new PowerPackFeature());
			features.add(new ExtendedVoiceMailFeature());
		}
		else if("SG".equalsIgnoreCase(region)) {
			features.add(new AttendantConsoleFeature());
			features.add(new CallReportingFeature());
			features.add(new PowerPackFeature());
			features.add(new ExtendedVoiceMailFeature());
		}
		else if("AU".equalsIgnoreCase(region)) {
			features.add(new AttendantConsoleFeature());
			features.add(new ExtendedWarrantyFeature());
			features.add(new CallReportingFeature());
			features.add(new PowerPackFeature());
			features.add(new ExtendedVoiceMailFeature());
		}
		else if("CE".equalsIgnoreCase(region)) {
			features.add(new AttendantConsoleFeature());
			features.add(new CallReportingFeature());
			features.add(new PowerPackFeature());
			features.add(new ExtendedVoiceMailFeature());
		}
		else if("ME".equalsIgnoreCase(region)) {
			features.add(new AttendantConsoleFeature());
			features.add(new CallReportingFeature());
			features.add(new PowerPackFeature());
			features.add(new ExtendedVoiceMailFeature());
		}
		else if("SU".equalsIgnoreCase(region)) {
			features.add(new AttendantConsoleFeature());
			features.add(new CallReportingFeature());
			features.add(new PowerPackFeature());
			features.add(new ExtendedVoiceMailFeature());
		}
		else if("UK".equalsIgnoreCase(region)) {
			features.add(new AttendantConsoleFeature());
			features.add(new CallReportingFeature());
			features.add(new PowerPackFeature());
			features.add(new ExtendedVoiceMailFeature());
		}
		else if("IL".equalsIgnoreCase(region)) {
			features.add(new AttendantConsoleFeature());
			features.add(new CallReportingFeature());
			features.add(new PowerPackFeature());
			features.add(new ExtendedVoiceMailFeature());
		}
		else if("EG".equalsIgnoreCase(region)) {
			features.add(new AttendantConsoleFeature());
			features.add(new CallReportingFeature());
			features.add(new PowerPackFeature());
			features.add(new ExtendedVoiceMailFeature());
		}
		else if("IN".equalsIgnoreCase(region)) {
			features.add(new AttendantConsoleFeature());
			features.add(new CallReportingFeature());
			features.add(new PowerPackFeature());
			features.add(new ExtendedVoiceMailFeature());
		}
		else if("CN".equalsIgnoreCase(region)) {
			features.add(new AttendantConsoleFeature());
			features.add(new CallReportingFeature());
			features.add(new PowerPackFeature());
			features.add(new ExtendedVoiceMailFeature());
		}

		else if("BR".equalsIgnoreCase(region)) {
			features.add(new AttendantConsoleFeature());
			features.add(new CallReportingFeature());
			features.add(new PowerPackFeature());
			features.add(new ExtendedVoiceMailFeature());
		}
		else if("MX".equalsIgnoreCase(region)) {
			features.add(new AttendantConsoleFeature());
			features.add(new CallReportingFeature());
			features.add(new PowerPackFeature());
			features.add(new ExtendedVoiceMailFeature());
		}

		return features;
	}


	/**
	 * Saving is a no-op; this model is read-only here.
	 */
	@Override
	protected void saveModel(LicensedAddon model) throws TSDataAccessException {
	}

}
