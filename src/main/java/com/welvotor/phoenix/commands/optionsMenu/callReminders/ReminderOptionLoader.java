/*
 * Reads, writes and defaults the three reminder timer settings of a ReminderOptionHolder. One
 * table pairs each holder property with a path under /db/System/reminderTimers and an enum
 * conversion, and fetch, save and default all pass that same table to the inherited helpers.
 */
package com.welvotor.phoenix.commands.optionsMenu.callReminders;

import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

public class ReminderOptionLoader extends AbstractModelLoader<ReminderOptionHolder> {
	
	/**
	 * Each entry's property name must match a ReminderOptionHolder getter and setter pair, and
	 * each enum class must be that property's type. For example, holdRBOption pairs with
	 * HoldRBTimerOption and the holdRingback path.
	 */
	private DataAccessProperties[] accessProperties = {
			
			new DataAccessProperties(
					"holdRBOption",
					new MessageFormat("/db/System/reminderTimers/holdRingback"),
					new EnumDataAccessType(HoldRBTimerOption.class)),
					
					new DataAccessProperties(
							"parkRBOption",
							new MessageFormat("/db/System/reminderTimers/parkRingback"),
							new EnumDataAccessType(ParkRBTimerOption.class)),
							
							new DataAccessProperties(
									"queueRemOption",
									new MessageFormat("/db/System/reminderTimers/queueOptions"),
									new EnumDataAccessType(QueueRemTimerOption.class))
									

	};

	
	@Override
	protected void fetchModel(ReminderOptionHolder model)
	throws TSDataAccessException {
		
		// Fills all three holder properties from their paths in table order.
		loadModelObject(accessProperties, model);	
	}

	
	@Override
	protected void saveModel(ReminderOptionHolder modelObject)
	throws TSDataAccessException {
		
		// Writes all three holder properties back to the same paths they were read from.
		saveModelObject(accessProperties, modelObject);
	}

	
	@Override
	public void defaultModel(ReminderOptionHolder model)
	throws TSDataAccessException {
		
				
		// Defaults cover exactly the same three entries, so a setting added to the table is
		// loaded, saved and defaulted alike.
		defaultModelObject(accessProperties, model);
				
	}

}
