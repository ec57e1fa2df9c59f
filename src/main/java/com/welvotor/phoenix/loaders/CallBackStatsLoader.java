/*
 * Loads callback message statistics (time, size, type) into one CallBackStats by calling
 * loadModelObject once for each active box, with the box id as the only format argument. Every box
 * writes into the same model object. If the system properties cannot be read, the error is logged
 * and the model is left unchanged, but a failure while loading a box propagates.
 */
package com.welvotor.phoenix.loaders;

import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.SecondsDataAccessType;
import com.welvotor.phoenix.model.CallBackStats;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CallBackStatsLoader extends AbstractModelLoader<CallBackStats> {

	private static Log logger = LogFactory.getLog(CallBackStatsLoader.class);
	
	private DataAccessProperties[] statsAccessProperties = new DataAccessProperties[]{			
			new DataAccessProperties("messageTime", "/db/memoryStats/box[{0}]/callBackStats/messageTime", new SecondsDataAccessType()), //$NON-NLS-1$ //$NON-NLS-2$
			new DataAccessProperties("messageSize", "/db/memoryStats/box[{0}]/callBackStats/messageSize", DataAccessType.INTEGER), //$NON-NLS-1$ //$NON-NLS-2$
			new DataAccessProperties("messageType", "/db/memoryStats/box[{0}]/callBackStats/messageType", DataAccessType.STRING) //$NON-NLS-1$ //$NON-NLS-2$
	};
	
	@Override
	protected void fetchModel(CallBackStats callBackStats) throws TSDataAccessException {
		TSProperties properties;

		try {
			properties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		} catch (TSDataAccessException dae) {
			logger.error("Failed to load system Properties", dae); //$NON-NLS-1$
			// Returning here, rather than rethrowing, makes the asynchronous load report
			// postLoadComplete even though nothing was fetched.
			return;
		}
		List<TSBox> boxes = properties.getActiveBoxes();
		for (TSBox box : boxes) {
			fetchModel(box, callBackStats);
		}
	}
	
	public void fetchModel(TSBox box, CallBackStats model) throws TSDataAccessException {
		loadModelObject(statsAccessProperties, model, box.getId());
	}
}
