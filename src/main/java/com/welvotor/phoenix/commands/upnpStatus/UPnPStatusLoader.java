/*
 * Builds the UPnP status list by merging the configured port test services with the UPnP status
 * entries in the data store. Services are loaded first through a wrapped ServiceLoader and become
 * statuses keyed by name. Then each status slot that has a description is read and stored under
 * that description, replacing any service-built status with the same key. The wrapped loader
 * shares this loader's communication manager.
 */
package com.welvotor.phoenix.commands.upnpStatus;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.text.MessageFormat;
import java.util.LinkedHashMap;

public class UPnPStatusLoader extends AbstractModelLoader<ObjectListHolder<UPnPStatus>> {
	private DataAccessProperties[] initialProperties = {
			
			new DataAccessProperties("description", new MessageFormat("/db/upnpStatus/entry[{0}]/description"), DataAccessType.STRING),
			};

	private DataAccessProperties[] accessProperties = {
			new DataAccessProperties("protocol",	new MessageFormat("/db/upnpStatus/entry[{0}]/protocol"), DataAccessType.STRING),
			new DataAccessProperties("state",	new MessageFormat("/db/upnpStatus/entry[{0}]/state"), DataAccessType.STRING),
			new DataAccessProperties("internalIP",	new MessageFormat("/db/upnpStatus/entry[{0}]/internalIP"), DataAccessType.STRING),
			new DataAccessProperties("internalPort",	new MessageFormat("/db/upnpStatus/entry[{0}]/internalPort"), DataAccessType.NULLABLE_INTEGER),
			new DataAccessProperties("externalPort",	new MessageFormat("/db/upnpStatus/entry[{0}]/externalPort"), DataAccessType.NULLABLE_INTEGER)

	};

	
		
private ServiceLoader serviceLoader = new ServiceLoader();
	
	public UPnPStatusLoader() {
	}
	
	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		serviceLoader.setCommunicationManager(communicationManager);
		super.setCommunicationManager(communicationManager);
	}
	
	@Override
	protected void fetchModel(ObjectListHolder<UPnPStatus> model) throws TSDataAccessException {
		model.getList().clear();

		// LinkedHashMap keeps first-insertion order even when a key's value is replaced: with
		// services SIP and RTP and status entries RTP and Other, the result is SIP (built from the
		// service), RTP (read entry), then Other.
		LinkedHashMap<String, UPnPStatus> allUPnPStats = new LinkedHashMap<String, UPnPStatus>();
		
		ObjectListHolder<Service> services = new ObjectListHolder<Service>();
		serviceLoader.load(services, false);

		for (Service service : services.getList()) {
			allUPnPStats.put(service.getName(), new UPnPStatus(service));
		}
		
		// Slots 1 through Constants.MAX_UPNP_STATUS are probed; only slots with a description get
		// their other fields read, and if two slots share a description the later one wins.
		for (int i = 1; i <= Constants.MAX_UPNP_STATUS; i++) {
			UPnPStatus status = new UPnPStatus(i);
			loadModelObject(initialProperties, status, status.getId());
			if (status.hasDescription()) {
				loadModelObject(accessProperties, status, status.getId());
				allUPnPStats.put(status.getDescription(), status);
			}
		}

		model.getList().addAll(allUPnPStats.values());
	}
}
