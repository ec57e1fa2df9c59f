/*
 * Splits loading into two stages for models that fill in lazily. The general fetchModel path runs
 * only fetchInitial, while fetchDetail is public so callers can load a DelayedLoadable's remaining
 * data later. saveModelObject returns silently for a DelayedLoadable that is not fully loaded, so
 * a partly loaded model is never written back through it.
 */
package com.welvotor.phoenix.loaders;

import com.welvotor.phoenix.common.model.DelayedLoadable;
import com.welvotor.phoenix.data.TSDataAccessException;

public abstract class AbstractDelayedModelLoader<T> extends AbstractModelLoader<T> {

	@Override
	protected final void fetchModel(T modelObject) throws TSDataAccessException {
		fetchInitial(modelObject);
	}
	
	protected abstract void fetchInitial(T modelObject) throws TSDataAccessException;
	
	public abstract void fetchDetail(DelayedLoadable modelObject) throws TSDataAccessException;
	
	public void defaultDetail(DelayedLoadable model) throws TSDataAccessException{
		throw new UnsupportedOperationException("defaultDetail() is not implemented");		 //$NON-NLS-1$
	}
	
	protected final void saveModelObject(DataAccessProperties[] accessProperties, Object model, Object... formatArgs) throws TSDataAccessException {
		if (model instanceof DelayedLoadable){
			if (!((DelayedLoadable)model).isFullyLoaded()){
				return;
			}
		}
		super.saveModelObject(accessProperties, model, formatArgs);
	}
}
