/*
 * Moves fax detection settings between the model and the system database. One table maps each
 * model property to a database path and a value type. The fetch, save and default methods each
 * pass that same table to the base loader, so an entry added here covers all three operations.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.faxDetection;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

/**
 * Fetches fax detection information from the system.
 */
public class FaxDetectionSettingsLoader extends AbstractModelLoader<FaxDetectionSettings> {
	
	/**
	 * The first argument of each entry must match a FaxDetectionSettings property name. The enum
	 * access type ties the stored tone value to DetectionTone constants.
	 */
	DataAccessProperties[] accessProperties = new DataAccessProperties[] {
		new DataAccessProperties("enabled", new MessageFormat("/db/VoIP/sys/faxoipEnabled"), DataAccessType.BOOLEAN),
		new DataAccessProperties("detectionTone", new MessageFormat("/db/System/fax/detectionCngTones"), new EnumDataAccessType(DetectionTone.class)),
	};

	@Override
	protected void fetchModel(FaxDetectionSettings model) throws TSDataAccessException {
		loadModelObject(accessProperties, model);
	}
	
	@Override
	protected void saveModel(FaxDetectionSettings modelObject) throws TSDataAccessException {
		saveModelObject(accessProperties, modelObject);
	}
	
	@Override
	public void defaultModel(FaxDetectionSettings model) throws TSDataAccessException {
		defaultModelObject(accessProperties, model);
	}
}
