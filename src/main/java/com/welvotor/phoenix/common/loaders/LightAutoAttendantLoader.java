/*
 * Reads the active flag and name of each auto attendant in a list, filling {0} in each path with
 * the model's index; saving writes nothing.
 */
package com.welvotor.phoenix.common.loaders;

import com.welvotor.phoenix.common.model.LightAutoAttendant;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.util.List;

public class LightAutoAttendantLoader extends AbstractModelLoader<List<LightAutoAttendant>> {
	private static final DataAccessProperties[] accessProperties = {
			new DataAccessProperties("active", "/db/autoAttendant[{0}]/active", DataAccessType.BOOLEAN),
			new DataAccessProperties("name", "/db/autoAttendant[{0}]/name", DataAccessType.STRING) };

	@Override
	protected void fetchModel(List<LightAutoAttendant> modelList) throws TSDataAccessException {

		for (LightAutoAttendant model : modelList) {
			// Each model is loaded on its own with its own index, and an empty list reads nothing.
			loadModelObject(accessProperties, model, model.getIndex());
		}
	}

	@Override
	protected void saveModel(List<LightAutoAttendant> ringGroupList) throws TSDataAccessException {
		// do nothing for now
	}

}
