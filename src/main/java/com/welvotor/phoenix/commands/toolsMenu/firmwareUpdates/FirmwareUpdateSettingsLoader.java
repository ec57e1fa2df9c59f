/*
 * Reads and writes FirmwareUpdateSettings against fixed paths in the device database. fetchModel
 * and saveModel share one property table, so every field is loaded from and saved to the same
 * path.
 */
package com.welvotor.phoenix.commands.toolsMenu.firmwareUpdates;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

public class FirmwareUpdateSettingsLoader extends AbstractModelLoader<FirmwareUpdateSettings> {

	/**
	 * Each entry maps a bean property to a path and a value type. None of the paths has a {0}
	 * placeholder, so no format arguments are needed. A new setting needs a property on
	 * FirmwareUpdateSettings and one entry here.
	 */
	private DataAccessProperties[] accessProperties = {
		new DataAccessProperties("enabled", new MessageFormat("/db/System/autoUpdates/firmware/enable"), DataAccessType.BOOLEAN),
		new DataAccessProperties("tftpServer", new MessageFormat("/db/System/autoUpdates/firmware/tftpServer"), DataAccessType.STRING),
		new DataAccessProperties("syslogServer", new MessageFormat("/db/System/autoUpdates/firmware/syslogServer"), DataAccessType.STRING),
	};

	@Override
	protected void fetchModel(FirmwareUpdateSettings modelObject) throws TSDataAccessException {
		loadModelObject(accessProperties, modelObject);
	}

	@Override
	protected void saveModel(FirmwareUpdateSettings modelObject) throws TSDataAccessException {
		saveModelObject(accessProperties, modelObject);
	}
}
