/*
 * Reads summary fields of extensions. Names and display name come from paths under the given root,
 * and activation type comes from the matching voicemail path. getLextList builds one model per
 * local extension number on every active box and loads them all; saveModel writes nothing.
 */
package com.welvotor.phoenix.common.loaders;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.model.LightExtension;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.ActivationTypeDataAccessType;
import com.welvotor.phoenix.lext.Extension;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.util.ArrayList;
import java.util.List;

public class LightExtensionLoader extends AbstractModelLoader<List<? extends LightExtension>> {

	private final DataAccessProperties[] accessProperties = new DataAccessProperties[4];

	public LightExtensionLoader(String rootPath) {
		super();
		accessProperties[0] = new DataAccessProperties("firstName", rootPath + "firstName", DataAccessType.STRING);
		accessProperties[1] = new DataAccessProperties("lastName", rootPath + "lastName", DataAccessType.STRING);
		accessProperties[2] = new DataAccessProperties("displayName", rootPath + "displayName", DataAccessType.STRING);

		// Every "Ext" in the root becomes "VM", so for "/db/localExt[{1}]/box[{0}]/" the
		// activation type is read from "/db/localVM[{1}]/box[{0}]/activationType".
		String vmPath = rootPath.replace("Ext", "VM");
		accessProperties[3] = new DataAccessProperties("activationType", vmPath + "activationType",
				ActivationTypeDataAccessType.getInstance());
	}

	@Override
	protected void fetchModel(List<? extends LightExtension> modelList) throws TSDataAccessException {

		for (LightExtension model : modelList) {
			// The box id fills {0} and the extension id fills {1}.
			loadModelObject(accessProperties, model, model.getBoxId(), model.getExtId());
		}
	}

	@Override
	protected void saveModel(List<? extends LightExtension> ringGroupList) throws TSDataAccessException {
		// do nothing
	}

	public List<LightExtension> getLextList() throws TSDataAccessException {
		List<LightExtension> list = new ArrayList<LightExtension>();

		TSProperties systemProps = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		for (TSBox box : systemProps.getActiveBoxes()) {
			int boxId = box.getId();
			// The range is inclusive at both ends, so each active box adds MAX_LOCAL_EXTENSION
			// minus MIN_LOCAL_EXTENSION plus one models, active or not.
			for (int i = Constants.MIN_LOCAL_EXTENSION; i <= Constants.MAX_LOCAL_EXTENSION; i++) {
				list.add(new LightExtension(i, boxId, Extension.TO_STRING));
			}
		}

		fetchModel(list);
		return list;
	}

}
