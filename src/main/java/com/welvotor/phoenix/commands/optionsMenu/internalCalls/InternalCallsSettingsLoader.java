/*
 * Maps the settings object to its storage path and reads, writes or defaults it through the base
 * loader's helpers.
 */
package com.welvotor.phoenix.commands.optionsMenu.internalCalls;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

public class InternalCallsSettingsLoader extends
		AbstractModelLoader<InternalCallsSettings> {
	/**
	 * Each entry ties a bean property to a fixed path and a data type; the pattern has no
	 * placeholders. Fetch, save and default all use this one table, so a new setting needs only a
	 * new entry.
	 */
	DataAccessProperties[] accessProperties = {
			new DataAccessProperties(
					"enableCascade",
					new MessageFormat("/db/System/intercom/enableCascade"),
					DataAccessType.BOOLEAN),
	};

	@Override
	protected void fetchModel(InternalCallsSettings model)
			throws TSDataAccessException {
		loadModelObject(accessProperties, model);
	}

	@Override
	protected void saveModel(InternalCallsSettings modelObject)
			throws TSDataAccessException {
		saveModelObject(accessProperties, modelObject);
	}

	@Override
	public void defaultModel(InternalCallsSettings model)
			throws TSDataAccessException {
		defaultModelObject(accessProperties, model);
	}
}
