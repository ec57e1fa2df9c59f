/*
 * Reads, saves and resets the three VoIPTrunking properties through one shared table that maps
 * each property to a database path and a value type. The fetch, save and default methods all pass
 * that table to the base-class helpers. After a save or a reset to defaults, updateCachedPorts
 * moves the cached SIP and RTPWAN UDP port ranges to the model's new ports, so later conflict
 * checks see the current values.
 */
package com.welvotor.phoenix.commands.optionsMenu.voipTrunking;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.portConflict.PortInfo;
import com.welvotor.phoenix.portConflict.PortsInUseCacher;

import java.text.MessageFormat;

public class VoIPTrunkingLoader extends AbstractModelLoader<VoIPTrunking> {
	/**
	 * Each entry pairs a model property with its path and type: the interval is stored as a
	 * RegistrationInterval enum and both ports as integers.
	 */
	DataAccessProperties[] accessProperties = { 
			new DataAccessProperties("serverRegInterval", 
				new MessageFormat("/db/VoIP/sys/sipServerRegistrationInterval"),
				new EnumDataAccessType(RegistrationInterval.class)),
			new DataAccessProperties("sipPort", 
					new MessageFormat("/db/VoIP/sys/trunkSipPort"),
					DataAccessType.INTEGER),
			new DataAccessProperties("rtpPort", 
					new MessageFormat("/db/VoIP/sys/trunkRtpPort"),
					DataAccessType.INTEGER) };

	@Override
	protected void fetchModel(VoIPTrunking model) throws TSDataAccessException {
		loadModelObject(accessProperties, model);
	}

	@Override
	protected void saveModel(VoIPTrunking modelObject)
			throws TSDataAccessException {
		saveModelObject(accessProperties, modelObject);
		
		updateCachedPorts(modelObject);
	}

	@Override
	public void defaultModel(VoIPTrunking model) throws TSDataAccessException {
		defaultModelObject(accessProperties, model);

		updateCachedPorts(model);
	}

	private void updateCachedPorts(VoIPTrunking model) {
		PortsInUseCacher pCacher = PortsInUseCacher.getInstance();
		// With no cacher instance the cache is left untouched.
		if (pCacher != null) {
			PortInfo result = pCacher.getPortInfoByNameAndProt("SIP", PortInfo.Protocol.UDP);
			// A port's range moves with its start (a single port stays one), so it is never left ending below it.
			if (result != null) {
				// The new maximum is computed from the old minimum, so this must run before
				// setMinPort; e.g. a cached range of 5060–5061 with a new SIP port of 5070 gives
				// max 5061+5070−5060 = 5071, then min 5070.
				result.setMaxPort(result.getMaxPort() + model.getSipPort() - result.getMinPort());
				result.setMinPort(model.getSipPort());
			}
			// The RTPWAN entry is shifted the same way as the SIP entry, using the model's RTP
			// port.
			result = pCacher.getPortInfoByNameAndProt("RTPWAN", PortInfo.Protocol.UDP);
			if (result != null) {
				result.setMaxPort(result.getMaxPort() + model.getRtpPort() - result.getMinPort());
				result.setMinPort(model.getRtpPort());
			}
		}
	}
}
