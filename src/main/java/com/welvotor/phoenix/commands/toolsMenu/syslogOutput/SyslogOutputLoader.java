package com.welvotor.phoenix.commands.toolsMenu.syslogOutput;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

public class SyslogOutputLoader extends AbstractModelLoader<SyslogOutput> {
	/**
	 * Each entry ties a model property to a system path; load and save both walk this one array,
	 * so adding a property here covers both directions.
	 */
	DataAccessProperties[] accessProperties = new DataAccessProperties[] {
			new DataAccessProperties("server", new MessageFormat("/db/System/syslog/mainSyslogServer"),
					DataAccessType.STRING),
			new DataAccessProperties("level", new MessageFormat("/db/System/syslog/outputLevel"),
					new EnumDataAccessType(LevelEnum.class)), };

	@Override
	protected void fetchModel(SyslogOutput model) throws TSDataAccessException {
		loadModelObject(accessProperties, model);
	}

	@Override
	protected void saveModel(SyslogOutput modelObject) throws TSDataAccessException {
		saveModelObject(accessProperties, modelObject);
	}

}
