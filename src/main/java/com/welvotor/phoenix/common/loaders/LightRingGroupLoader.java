/*
 * Reads display name, label and active flag for each ring group in a list, filling {0} in each
 * path with the model's index; saveModel writes nothing.
 */
package com.welvotor.phoenix.common.loaders;

import com.welvotor.phoenix.common.model.LightRingGroup;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.util.List;

public class LightRingGroupLoader extends AbstractModelLoader<List<LightRingGroup>> {
	private static final DataAccessProperties[] accessProperties = {
			new DataAccessProperties("displayName", "/db/ringGroup[{0}]/displayName", DataAccessType.STRING),
			new DataAccessProperties("label", "/db/ringGroup[{0}]/label", DataAccessType.STRING),
			new DataAccessProperties("active", "/db/ringGroup[{0}]/active", DataAccessType.BOOLEAN) };

	@Override
	protected void fetchModel(List<LightRingGroup> modelList) throws TSDataAccessException {

		for (LightRingGroup model : modelList) {
			// Each model is passed to loadModelObject with its own index, and an empty list reads
			// nothing.
			loadModelObject(accessProperties, model, model.getIndex());
		}
	}

	@Override
	protected void saveModel(List<LightRingGroup> ringGroupList) throws TSDataAccessException {
		// do nothing for now
	}

}
