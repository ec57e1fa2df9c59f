/*
 * Loads, saves and defaults the VoIP troubleshooting model. It first hands the inherited trunking
 * fields to a wrapped VoIPTrunkingLoader and then handles its own data paths. In system mode it
 * also reads the HTTP port and takes the address from the connection info; these two values are
 * only read, never saved or defaulted.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.voipTroubleshooting;

import com.welvotor.phoenix.commands.optionsMenu.voipTrunking.VoIPTrunkingLoader;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

public class VoIPTroubleshootingLoader extends AbstractModelLoader<VoIPTroubleshooting> {
	private DataAccessProperties[] accessProperties = {
			new DataAccessProperties("upnpEnabled", new MessageFormat("/db/VoIP/sys/upnpEnabled"), DataAccessType.BOOLEAN),
	};
	
	private DataAccessProperties[] systemReadOnlyProperties = {
		new DataAccessProperties("httpPort", new MessageFormat("/db/System/httpPort"), DataAccessType.STRING)
	};

	private VoIPTrunkingLoader voipTrunkingLoader = new VoIPTrunkingLoader();

	@Override
	protected void fetchModel(VoIPTroubleshooting model) throws TSDataAccessException {
		voipTrunkingLoader.load(model);
		if(getCommunicationManager().isSystem()) {
			loadModelObject(systemReadOnlyProperties, model);
		}
		loadModelObject(accessProperties, model);
		if(getCommunicationManager().isSystem()) {
			// Keeps the text before the first colon, so connection info of the form host:port
			// yields host; text with no colon is kept whole.
			String ip = getDataManager().getConnectionInfo().split(":")[0];
			model.setHttpIPAddress(ip);
		}
	}

	@Override
	protected void saveModel(VoIPTroubleshooting model) throws TSDataAccessException {
		voipTrunkingLoader.save(model);
		saveModelObject(accessProperties, model);
	}

	@Override
	public void defaultModel(VoIPTroubleshooting model) throws TSDataAccessException {
		voipTrunkingLoader.defaultModel(model);
		defaultModelObject(accessProperties, model);
	}

	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		// The wrapped loader needs the same connection, since fetch, save and default all call it
		// first.
		voipTrunkingLoader.setCommunicationManager(communicationManager);
	}


	
}
