/*
 * Reads, writes and defaults the callback ring-count setting. All three operations pass the same
 * accessProperties table to the inherited helpers, so adding a setting means adding one entry
 * there.
 */
package com.welvotor.phoenix.commands.optionsMenu.callBack;

import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

public class CallBackSettingsLoader extends AbstractModelLoader<CallBackSettings>{

	/**
	 * Maps the bean property ringsBeforeHangup to a fixed path with no placeholders, converting
	 * its value through EnumDataAccessType for Rings.
	 */
	DataAccessProperties [] accessProperties = {
			new DataAccessProperties(
					"ringsBeforeHangup",
					new MessageFormat("/db/callback/ringsBeforeHangup"),
					new EnumDataAccessType(Rings.class))
	};
	
	@Override
	protected void fetchModel(CallBackSettings model)
			throws TSDataAccessException {
		loadModelObject(accessProperties, model);
		
	}

	@Override
	protected void saveModel(CallBackSettings modelObject)
			throws TSDataAccessException {
		saveModelObject(accessProperties, modelObject);
	}

	@Override
	public void defaultModel(CallBackSettings model)
			throws TSDataAccessException {
		// Defaults come from the same table, so a property missing here would also be missing from
		// load and save.
		defaultModelObject(accessProperties, model);		
	}

}
