/*
 * Loads and saves a VoIPConfiguration through the communication manager. The scalar caller-ID flag
 * and the three registration intervals are mapped to database paths in a fixed table. Service
 * providers are handled by a nested ServiceProviderLoader, which must receive the same
 * communication manager before any fetch or save.
 */
package com.welvotor.phoenix.voipconfiguration;

import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VoIPConfigurationLoader extends AbstractModelLoader<VoIPConfiguration> {
	private static final Log LOG = LogFactory.getLog(VoIPConfigurationLoader.class);
	
	/**
	 * Property name, database path and value type for each scalar; tsReservedExternalLines and
	 * serviceProviders are not listed, so neither passes through loadModelObject or
	 * saveModelObject.
	 */
	private static final DataAccessProperties[] accessProperties = {
			new DataAccessProperties("useSystemNameCallerId", "/db/VoIP/sys/useSystemNameCallerId", DataAccessType.BOOLEAN),
			new DataAccessProperties("sipServerRegistrationInterval", "/db/VoIP/sys/sipServerRegistrationInterval", DataAccessType.STRING),
			new DataAccessProperties("internalIpExtRegistrationInterval", "/db/VoIP/sys/internalIpExtRegistrationInterval", DataAccessType.STRING),
			new DataAccessProperties("externalIpExtRegistrationInterval", "/db/VoIP/sys/externalIpExtRegistrationInterval", DataAccessType.STRING)
	};
	
	private final ServiceProviderLoader spLoader = new ServiceProviderLoader();
	
	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		// Passes the manager to the nested loader as well, since fetchModel and saveModel call it
		// directly.
		spLoader.setCommunicationManager(communicationManager);
		super.setCommunicationManager(communicationManager);
	}
	
	@Override
	protected void fetchModel(VoIPConfiguration model) throws TSDataAccessException {
		if (LOG.isDebugEnabled()) LOG.debug("enter fetchModel(" + model + ")");
		
		loadModelObject(accessProperties, model, (Object[])null);
		// After the provider loader's fetch, the model's provider array is replaced with
		// ServiceProviderEnum.values() rather than read from a path.
		spLoader.fetchServiceProviderEnum();
		model.setServiceProviders(ServiceProviderEnum.values());
		
		if (LOG.isDebugEnabled()) LOG.debug("exit fetchModel()");
	}
	
	@Override
	protected void saveModel(VoIPConfiguration model) throws TSDataAccessException {
		if (LOG.isDebugEnabled()) LOG.debug("enter saveModel(" + model + ")");
		
		saveModelObject(accessProperties, model, (Object[])null);
		// Providers are saved through the nested loader, not from the model's array, after the
		// scalar properties are written.
		spLoader.saveServiceProviderEnum();
		
		if (LOG.isDebugEnabled()) LOG.debug("exit saveModel()");
	}
}
