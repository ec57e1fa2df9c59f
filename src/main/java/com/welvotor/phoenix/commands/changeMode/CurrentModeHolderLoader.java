/*
 * Loads and saves a CurrentModeHolder through a single data-access property, "currentMode", which
 * is read from /db/mode/currentMode and converted to a ModeEnum. The property switches on whether
 * the communication manager is a file. For a file it saves back to the load path as plain data,
 * and otherwise it sends /db/mode/setCurrentModeCommand as a command.
 */
package com.welvotor.phoenix.commands.changeMode;

import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.scheduling.ModeEnum;

import java.text.MessageFormat;

public class CurrentModeHolderLoader extends AbstractModelLoader<CurrentModeHolder>
{
	DataAccessProperties[] accessProperties = {
		new DataAccessProperties("currentMode", //$NON-NLS-1$
			new MessageFormat("/db/mode/currentMode"), //$NON-NLS-1$
			new MessageFormat("/db/mode/setCurrentModeCommand"), //$NON-NLS-1$
			true, new EnumDataAccessType(ModeEnum.class))
		{
			@Override
			public String getSavePath(Object... arguments)
			{
				// With a file there is no command to run, so the value is written to the same path
				// it was read from.
				if (getCommunicationManager().isFile())
				{
					return super.getLoadPath(arguments);
				}
				return super.getSavePath(arguments);
			}

			@Override
			public boolean isSaveCommand()
			{
				return !getCommunicationManager().isFile();
			}
		} };

	/*
	 * (non-Javadoc)
	 * @see com.welvotor.phoenix.loaders.AbstractModelLoader#fetchModel(java.lang.Object)
	 */
	@Override
	protected void fetchModel(CurrentModeHolder model) throws TSDataAccessException
	{
		loadModelObject(accessProperties, model);
		// Runs after the holder is filled, so ModeEnum's cached modes match the data just read.
		ModeEnum.load(getCommunicationManager()); //refresh our mode cache
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.welvotor.phoenix.loaders.AbstractModelLoader#saveModel(java.lang.Object)
	 */
	@Override
	protected void saveModel(CurrentModeHolder modelObject) throws TSDataAccessException
	{
		saveModelObject(accessProperties, modelObject);
	}

}
