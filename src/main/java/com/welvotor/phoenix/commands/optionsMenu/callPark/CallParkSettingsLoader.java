/*
 * Reads, writes and defaults the call-park prompt setting, with all three operations driven by one
 * shared accessProperties table.
 */
package com.welvotor.phoenix.commands.optionsMenu.callPark;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

public class CallParkSettingsLoader extends
		AbstractModelLoader<CallParkSettings> {

	/**
	 * The bean's disabled flag is paired with a stored path named parkOrbitPromptEnabled through
	 * NEGATED_BOOLEAN, so the bean and the stored value carry opposite senses of the same switch.
	 */
	DataAccessProperties[] accessProperties = { new DataAccessProperties(
			"disabledCallParkedPrompt", new MessageFormat(
					"/db/System/parkOrbitPromptEnabled"),
			DataAccessType.NEGATED_BOOLEAN) };

	@Override
	protected void fetchModel(CallParkSettings model)
			throws TSDataAccessException {
		loadModelObject(accessProperties, model);

	}

	@Override
	protected void saveModel(CallParkSettings modelObject)
			throws TSDataAccessException {
		saveModelObject(accessProperties, modelObject);
	}

	@Override
	public void defaultModel(CallParkSettings model)
			throws TSDataAccessException {
		// Defaults use the same table as load and save, so the three stay in step.
		defaultModelObject(accessProperties, model);
	}
}
