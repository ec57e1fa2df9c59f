/*
 * Reads and writes one routing schema and its nested call-handling settings, addressed by the
 * schema's index. fetchModel loads the mode list, then the editable label and the read-only
 * holiday flag, then points the call-handling child at this schema's path and hands it to a
 * CallRoutingLoader. saveModel writes only the label and the call-handling child, so
 * holidayModeEnabled is never written back. The communication manager must be set through the
 * override so the child loader talks to the same system.
 */
package com.welvotor.phoenix.calleridrouting;

import com.welvotor.phoenix.common.loaders.CallRoutingLoader;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.scheduling.ModeEnum;

import java.text.MessageFormat;

public class RoutingSchemaLoader extends AbstractModelLoader<RoutingSchema> {

	/**
	 * With index 3 this formats to "/db/callerID/routingSchemas[3]", the root under which the
	 * call-handling loader resolves its paths.
	 */
	private static final MessageFormat PREFIX = new MessageFormat("/db/callerID/routingSchemas[{0}]");
	
	private CallRoutingLoader callHandlingLoader = new CallRoutingLoader();
	
	@Override
    public void setCommunicationManager(CommunicationManager communicationManager) {
    	super.setCommunicationManager(communicationManager);
    	callHandlingLoader.setCommunicationManager(communicationManager);
    }
	
	@Override
	protected void fetchModel(RoutingSchema model) throws TSDataAccessException {
		ModeEnum.load(getCommunicationManager());
		loadModelObject(accessProperties, model, model.getIndex());
		// The read-only path has no placeholder, so every schema reads the same holiday flag and
		// the index goes unused here.
		loadModelObject(readOnlyAccessProperties, model, model.getIndex());
		// The prefix is set before each load and again before each save, so the child loader
		// always works under the current index.
		model.getCallHandling().setPrefix(PREFIX.format(new Object[] { model.getIndex() }));
		callHandlingLoader.load(model.getCallHandling());
	}
	
	@Override
	protected void saveModel(RoutingSchema model) throws TSDataAccessException {
		saveModelObject(accessProperties, model, model.getIndex());
		model.getCallHandling().setPrefix(PREFIX.format(new Object[] { model.getIndex() }));
		callHandlingLoader.save(model.getCallHandling());
	}
	
	@Override
	protected void removeChildPropertyChangeListeners() {
		callHandlingLoader.removeAllPropertyChangeListeners();
	}
	
	/**
	 * These arrays are field initializers, so they exist before any fetch or save runs even though
	 * they are declared below the methods.
	 */
	private DataAccessProperties[] readOnlyAccessProperties = new DataAccessProperties[] {
		new DataAccessProperties("holidayModeEnabled", "/db/mode/info[3]/active", DataAccessType.BOOLEAN)
	};
	
	private DataAccessProperties[] accessProperties = new DataAccessProperties[] {
		new DataAccessProperties("label", 
			new MessageFormat("/db/callerID/routingSchemas[{0}]/label"), DataAccessType.STRING)
	};
}
