/*
 * Reads, writes and defaults the two audio output settings through the base loader's helpers,
 * using one table that pairs each holder property with its storage path and type.
 */
package com.welvotor.phoenix.commands.optionsMenu.paOutput;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

public class PAOutputLoader extends AbstractModelLoader<PAOutputHolder> {
	/**
	 * outputOption goes through an enum access type built for PAOutput, so the stored value
	 * becomes a PAOutput constant; delayedPagingEnabled is a plain boolean. Both paths are fixed
	 * patterns with no placeholders.
	 */
	private DataAccessProperties[] accessProperties = {
			new DataAccessProperties("outputOption", new MessageFormat(
					"/db/System/audioOutputOptions"),
					new EnumDataAccessType(PAOutput.class)),
			new DataAccessProperties("delayedPagingEnabled", new MessageFormat(
					"/db/System/delayedPagingEnabled"),
					DataAccessType.BOOLEAN) };

	@Override
	protected void fetchModel(PAOutputHolder model)
			throws TSDataAccessException {
		loadModelObject(accessProperties, model);
	}

	@Override
	protected void saveModel(PAOutputHolder modelObject)
			throws TSDataAccessException {
		saveModelObject(accessProperties, modelObject);
	}

	@Override
	public void defaultModel(PAOutputHolder model)
			throws TSDataAccessException {
		defaultModelObject(accessProperties, model);
	}
}
