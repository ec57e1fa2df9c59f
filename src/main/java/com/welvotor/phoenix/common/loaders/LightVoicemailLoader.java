/*
 * Reads summary fields of voicemail boxes for a list of models, with the box id filling {0} and
 * the extension id filling {1} in each path. Which fields are read depends on the root path given
 * to the constructor; saveModel writes nothing.
 */
package com.welvotor.phoenix.common.loaders;

import com.welvotor.phoenix.common.model.LightVoicemail;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.ActivationTypeDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.util.List;

public class LightVoicemailLoader extends AbstractModelLoader<List<LightVoicemail>> {

	private final DataAccessProperties[] accessProperties;

	public LightVoicemailLoader(String rootPath) {
		// A root without generalVM reads the names from the matching extension path, and the
		// activation type and label from the voicemail root.
		if (!rootPath.contains("generalVM")) {
			accessProperties = new DataAccessProperties[5];
			// Every "VM" becomes "Ext", so "/db/localVM[{1}]/box[{0}]/" gives
			// "/db/localExt[{1}]/box[{0}]/firstName" for the first name.
			String extPath = rootPath.replace("VM", "Ext");
			accessProperties[0] = new DataAccessProperties("firstName", extPath + "firstName", DataAccessType.STRING);
			accessProperties[1] = new DataAccessProperties("lastName", extPath + "lastName", DataAccessType.STRING);
			accessProperties[2] = new DataAccessProperties("displayName", extPath + "displayName", DataAccessType.STRING);
			accessProperties[3] = new DataAccessProperties("activationType", rootPath + "activationType",
					ActivationTypeDataAccessType.getInstance());
			accessProperties[4] = new DataAccessProperties("label", rootPath + "label", DataAccessType.STRING);
		} else {
			// A generalVM root has no matching extension path, so all three fields, display name
			// included, come from the root itself.
			accessProperties = new DataAccessProperties[3];
			accessProperties[0] = new DataAccessProperties("activationType", rootPath + "activationType",
					ActivationTypeDataAccessType.getInstance());
			accessProperties[1] = new DataAccessProperties("label", rootPath + "label", DataAccessType.STRING);
			accessProperties[2] = new DataAccessProperties("displayName", rootPath + "displayName", DataAccessType.STRING);
		}

	}

	@Override
	protected void fetchModel(List<LightVoicemail> modelList) throws TSDataAccessException {

		for (LightVoicemail model : modelList) {
			loadModelObject(accessProperties, model, model.getBoxId(), model.getExtId());
		}
	}

	@Override
	protected void saveModel(List<LightVoicemail> ringGroupList) throws TSDataAccessException {
		// do nothing
	}
}
