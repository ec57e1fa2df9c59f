/*
 * Reads the eight call bridges from the device data tree into the Welvotor model and writes edited
 * bridges back. fetchModel first loads the system properties, then for ids 1 to 8 builds a bridge,
 * fills its hunt group options through a sub-loader, loads its mapped fields and links it to the
 * shared list. It then sets that list on the model. saveChangeModel walks the change set recorded
 * by the detail form and saves each CallBridge change by its id, using the same path table as
 * loading.
 */
package com.welvotor.phoenix.callbridge;

import com.welvotor.phoenix.common.loaders.HuntGroupOptionsSubLoader;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.model.HuntGroupOptions;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.common.model.Welvotor;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.SortedEnumListDataAccessType;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ChangeModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CallBridgeLoader extends AbstractModelLoader<Welvotor> {
	private static Log logger = LogFactory.getLog(CallBridgeLoader.class);

	public static final int MAX_CALLBRIDGE = 8;
	
	/**
	 * Maps each bean property path to a data path whose {0} is filled with the bridge id; for
	 * example, id 3 gives /db/callBridge[3]/label for name.
	 */
	private DataAccessProperties[] accessProperties = new DataAccessProperties[] {
			new DataAccessProperties("name",
					new MessageFormat("/db/callBridge[{0}]/label"),
					DataAccessType.STRING),
			new DataAccessProperties("password",
					new MessageFormat("/db/callBridge[{0}]/password"),
					DataAccessType.STRING),
			new DataAccessProperties("enabled",
					new MessageFormat("/db/callBridge[{0}]/enabled"),
					DataAccessType.BOOLEAN),
					
			new DataAccessProperties("huntGroupOptions.selectedHuntGroups",
					new MessageFormat("/db/callBridge[{0}]/huntGroupAccess"), new SortedEnumListDataAccessType(HuntGroupEnum.class)),
			new DataAccessProperties("huntGroupOptions.hg80EnforceRules",
					new MessageFormat("/db/callBridge[{0}]/hg80EnforceRules"), DataAccessType.BOOLEAN)
			
	};
	
	private HuntGroupOptionsSubLoader huntGroupLoader = new HuntGroupOptionsSubLoader();

	@Override
	protected void fetchModel(Welvotor model) throws TSDataAccessException {
		TSProperties properties;

		try {
			properties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		} catch (TSDataAccessException e) {
			logger.error("Could not load WelvoTor properties", e);
			// On failure the method returns without setting a list, so the model keeps whatever
			// list it already had.
			return;
		}
		
		List<CallBridge> list = new ArrayList<CallBridge>();
		// Ids run from 1 to MAX_CALLBRIDGE inclusive, so they match the 1-based index in the data
		// paths.
		for(int i = 1; i <= MAX_CALLBRIDGE; ++i) {
			CallBridge callBridge = new CallBridge(i);
			
			loadHuntGroupOptions(callBridge.getHuntGroupOptions(), properties);
			int id = callBridge.getId();
			loadModelObject(accessProperties, callBridge, id);
			// Every bridge receives the same list object while it is still being filled. Because
			// the reference is static on CallBridge, all bridges end up pointing at this list.
			callBridge.setCallBridgeList(list);
			list.add(callBridge);
		}
		
		model.setCallBridgeList(list);
	}

	private void loadHuntGroupOptions(HuntGroupOptions huntOptions, TSProperties properties) throws TSDataAccessException {
		// The communication manager is set on every call, so the sub-loader uses the same manager
		// as this loader.
		huntGroupLoader.setCommunicationManager(getCommunicationManager());
		huntGroupLoader.load(huntOptions);
	}

	@Override
	protected void saveChangeModel(ChangeSetProvider changeSetProvider) throws TSDataAccessException {
		for(ChangeModel change: changeSetProvider.getDetailChanges()) {
			Object model = change.getModel();
			// Changes whose model is not a CallBridge are skipped.
			if(model instanceof CallBridge) {
				int id = ((CallBridge)model).getId();
				saveChangeModel(accessProperties, change, id);
			}
		}	
	}
}
