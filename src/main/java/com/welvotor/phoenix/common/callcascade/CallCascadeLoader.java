package com.welvotor.phoenix.common.callcascade;

import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

/**
 * Model loader for CallCascadeItem whose fetchModel and saveModel overrides have empty bodies, so
 * they add no data access of their own.
 */
public class CallCascadeLoader extends AbstractModelLoader<CallCascadeItem> {

	@Override
	protected void fetchModel(CallCascadeItem model) throws TSDataAccessException {
		
	}

	@Override
	protected void saveModel(CallCascadeItem model) throws TSDataAccessException {
		
	}

}
