/*
 * Adds on-demand loading of details to the horizontal master-detail form. When a row is selected,
 * its object is fetched through the given loader unless it is already marked fully loaded. Request
 * errors raised during the fetch are collected by an interceptor registered only around the fetch
 * and shown in one dialog afterwards.
 */
package com.welvotor.phoenix.forms;

import com.welvotor.phoenix.common.model.DelayedLoadable;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DefaultingDataEntryErrorInterceptor;
import com.welvotor.phoenix.loaders.AbstractDelayedModelLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.ValidatingFormModel;

public abstract class AbstractHorizontalMasterDelayedDetailForm extends AbstractHorizontalMasterDetailForm {

	private static final Log LOG =
			LogFactory.getLog(AbstractHorizontalMasterDelayedDetailForm.class);

	private final AbstractDelayedModelLoader<?> loader;
	private DefaultingDataEntryErrorInterceptor errorInterceptor =
			new DefaultingDataEntryErrorInterceptor();

	public AbstractHorizontalMasterDelayedDetailForm(ValidatingFormModel parentFormModel,
			String property,
			String formId,
			Class<?> detailType,
			AbstractDelayedModelLoader<?> loader) {
		super(parentFormModel,
				property,
				formId,
				detailType);
		this.loader = loader;
	}

	@Override
	protected void loadNextDetail(int newIndex) {
		try {
			DelayedLoadable detail = (DelayedLoadable) getMasterEventList().get(newIndex);
			if (!detail.isFullyLoaded()) {
				// Errors left over from an earlier fetch are cleared, so the dialog reports only
				// this fetch.
				errorInterceptor.clearErrors();
				loader.getDataManager().addRequestErrorInterceptor(errorInterceptor);

				loader.fetchDetail(detail);

				loader.getDataManager().removeRequestErrorInterceptor(errorInterceptor);
				errorInterceptor.displayErrorDialogIfRequired();
				// call get table+repaint - need this to update ancestors
				// so they repaint also!
				getMasterTable().repaint();
				// Set only after the fetch returns, so a fetch that throws TSDataAccessException
				// leaves the detail unloaded and a later selection tries again.
				detail.setFullyLoaded(true);
			}
		} catch (TSDataAccessException exception) {
			LOG.error("loadNextDetail(int)", exception); //$NON-NLS-1$
		}
	}

	public AbstractDelayedModelLoader<?> getLoader() {
		return loader;
	}

}
