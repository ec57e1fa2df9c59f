/*
 * Writes a TemplateInfo into the connected data store; reading one back throws
 * UnsupportedOperationException. saveModel numbers the four units 1 to 4 in the data paths and
 * writes each unit's platform properties. For units other than NONE it also queues extension phone
 * types and trunk distribution flags in a DataBunch. Country defaults for the install region are
 * built next. Both bunches are then sent to the data manager, the unit bunch first.
 */
package com.welvotor.phoenix.commands.fileMenu.newTemplate;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.comm.api.TSCountryInformationImpl;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.util.DefaultConfigurationHelper;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.text.MessageFormat;

public class TemplateInfoLoader extends AbstractModelLoader<TemplateInfo> {
	/**
	 * Eleven properties, each named like a UnitType getter, with {0} filled by the unit number.
	 * For example, unit 2 gives /db/platform/box[2]/hardwareVer.
	 */
	private DataAccessProperties[] platformAccessProperties = new DataAccessProperties[] {
			new DataAccessProperties("operState", new MessageFormat("/db/platform/box[{0}]/operState"), DataAccessType.STRING),
			new DataAccessProperties("configState", new MessageFormat("/db/platform/box[{0}]/configState"), DataAccessType.STRING),
			new DataAccessProperties("hardware", new MessageFormat("/db/platform/box[{0}]/hardwareVer"), DataAccessType.STRING),
			new DataAccessProperties("voipTrunks", new MessageFormat("/db/platform/box[{0}]/VoIPTrunks"), DataAccessType.INTEGER),
			new DataAccessProperties("analogTrunks", new MessageFormat("/db/platform/box[{0}]/analogTrunks"), DataAccessType.INTEGER),
			new DataAccessProperties("analogExtensions", new MessageFormat("/db/platform/box[{0}]/extensions"), DataAccessType.INTEGER),
			new DataAccessProperties("ipExtensions", new MessageFormat("/db/platform/box[{0}]/ipExtensions"), DataAccessType.INTEGER),
			new DataAccessProperties("remoteExtensions", new MessageFormat("/db/platform/box[{0}]/remoteExtensions"), DataAccessType.INTEGER),
			new DataAccessProperties("availableAutoAttendants", new MessageFormat("/db/platform/box[{0}]/availableAutoAttendants"), DataAccessType.INTEGER),
			new DataAccessProperties("availableVoiceMailDistributions", new MessageFormat("/db/platform/box[{0}]/availableVoiceMailDistributions"), DataAccessType.INTEGER),
			new DataAccessProperties("networkEnabled", new MessageFormat("/db/platform/box[{0}]/networkEnabled"), DataAccessType.BOOLEAN)
	};
	
	public TemplateInfoLoader(CommunicationManager communicationManager) {
		setCommunicationManager(communicationManager);
	}

	@Override
	protected void fetchModel(TemplateInfo modelObject) throws TSDataAccessException {
		throw new UnsupportedOperationException("fetchModel(T modelObject) is not implemented");
	}
	
	private final MessageFormat IP_PHONE_TYPE_TEMPLATE = new MessageFormat("/db/localExt[{0}]/box[{1}]/phoneType");
	private final MessageFormat PSTN_DIST_ACTIVE_TEMPLATE = new MessageFormat("/db/PSTN[{0}]/box[{1}]/dist[{2}]/active");

	@Override
	protected void saveModel(TemplateInfo modelObject)	throws TSDataAccessException {
		DataBunch bunch = new DataBunch();
		DataEntry dataEntry;
		// Only the first unit that is not NONE becomes the proxy. For example, units {NONE,
		// HW_244vs, HW_480vs, NONE} give UNIT_2.
		boolean proxySet = false;
		for(int unitId=1;unitId <= modelObject.units.length ;unitId++) {
			UnitType unit = modelObject.units[unitId-1];
			// Called for every slot, NONE included, with the 1-based unit number.
			saveModelObject(platformAccessProperties, unit, unitId);
			if(unit != UnitType.NONE) {
				if(!proxySet) {
					// Written straight to the data manager instead of being queued, so this value
					// is set before the bunch is sent.
					getDataManager().set("/db/System/ipConfig/proxy", "UNIT_"+unitId);
					proxySet = true;
				}
				// Set the phone type of every extension past the analog ones to IPOTHER.
				for(int extId=unit.getAnalogExtensions()+1;extId<=16;extId++) {
					// For HW_244vs, with 4 analog extensions, extensions 5 to 16 get IPOTHER: 12
					// entries, which equals its ipExtensions.
					dataEntry = bunch.createEntry(IP_PHONE_TYPE_TEMPLATE.format(new Object[] {extId, unitId}));
					dataEntry.setValue("IPOTHER");
					bunch.add(dataEntry);
				}
				// Trunk ports 1 up to the analog trunk count get distribution 1 switched on. For
				// example, 2 trunks switch on ports 1 and 2, and the next loop sets ports 3 to 8
				// to 0.
				for(int pstnId=1;pstnId <= unit.getAnalogTrunks();pstnId++) {
					dataEntry = bunch.createEntry(PSTN_DIST_ACTIVE_TEMPLATE.format(new Object[] {pstnId, unitId, 1}));
					dataEntry.setValue("1");
					bunch.add(dataEntry);
				}
				// Disable all unconfigured trunk ports
				for(int pstnId=unit.getAnalogTrunks()+1;pstnId <= 8;pstnId++) {
					dataEntry = bunch.createEntry(PSTN_DIST_ACTIVE_TEMPLATE.format(new Object[] {pstnId, unitId, 1}));
					dataEntry.setValue("0");
					bunch.add(dataEntry);
				}
			}
		}
		// The install region picks the default country code, and parseInt requires that code to be
		// numeric.
		String region = XMLConfiguration.getInstallSettings().get("installSettings/region");
		String countryCode = TSCountryInformationImpl.getDefaultCountryCodeForRegion(region);
		TSCountryInformation countryInfo = new TSCountryInformationImpl(Integer.parseInt(countryCode));
		DataBunch countryBunch = DefaultConfigurationHelper.getAllCountryDefaults(countryInfo);
		
		try {
			// The unit bunch is sent before the country defaults. A failure in either is logged
			// and rethrown to the caller.
			getCommunicationManager().getDataManager().set(bunch);
			getCommunicationManager().getDataManager().set(countryBunch);
		} catch (TSDataAccessException e) {
			NewTemplateCommand.logger.error("Failed to set default configuration data",e);
			throw e;
		}
	}
	
}
