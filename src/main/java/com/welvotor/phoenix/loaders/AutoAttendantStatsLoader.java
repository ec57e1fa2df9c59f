/*
 * Loads auto attendant statistics for every active box into the holder's list, one
 * AutoAttendantStats per attendant index. Each path is a MessageFormat in which {0} is the box id
 * and {1} the attendant index, matching the argument order (box.getId(), index). For index 3,
 * "active" reads /db/autoAttendant[3]/active. The greeting fields read under
 * memoryStats/box[{0}]/autoAttendantStats[3].
 */
package com.welvotor.phoenix.loaders;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.SecondsDataAccessType;
import com.welvotor.phoenix.model.AutoAttendantStats;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.text.MessageFormat;
import java.util.List;

public class AutoAttendantStatsLoader extends AbstractModelLoader<ObjectListHolder<AutoAttendantStats>> {
	
	/**
	 * "active" and "name" use only {1}, so for a given index they read the same path for every
	 * box. Only the greeting fields differ per box.
	 */
	private DataAccessProperties[] statsAccessProperties = new DataAccessProperties[]{				
			new DataAccessProperties("active", new MessageFormat("/db/autoAttendant[{1}]/active"), DataAccessType.BOOLEAN), //$NON-NLS-1$ //$NON-NLS-2$
			new DataAccessProperties("name", new MessageFormat("/db/autoAttendant[{1}]/name"), DataAccessType.STRING), //$NON-NLS-1$ //$NON-NLS-2$
			new DataAccessProperties("greetingNum", new MessageFormat("/db/memoryStats/box[{0}]/autoAttendantStats[{1}]/greetingNum"), DataAccessType.INTEGER), //$NON-NLS-1$ //$NON-NLS-2$
			new DataAccessProperties("greetingTime", new MessageFormat("/db/memoryStats/box[{0}]/autoAttendantStats[{1}]/greetingTime"), new SecondsDataAccessType()), //$NON-NLS-1$ //$NON-NLS-2$
			new DataAccessProperties("greetingSize", new MessageFormat("/db/memoryStats/box[{0}]/autoAttendantStats[{1}]/greetingSize"), DataAccessType.INTEGER), //$NON-NLS-1$ //$NON-NLS-2$
			new DataAccessProperties("greetingType", new MessageFormat("/db/memoryStats/box[{0}]/autoAttendantStats[{1}]/greetingType"), DataAccessType.STRING) //$NON-NLS-1$ //$NON-NLS-2$
	};  
	
	@Override
	protected void fetchModel(ObjectListHolder<AutoAttendantStats> listHolder) throws TSDataAccessException {
		TSProperties properties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		List<AutoAttendantStats> list = listHolder.getList();
		List<TSBox> boxes = properties.getActiveBoxes();
		for (TSBox box: boxes){
			fetchModel(box, list);
		}
	}
	
	public void fetchModel(TSBox box, List<AutoAttendantStats> list) throws TSDataAccessException {

		// The upper bound is inclusive. A box whose available count is below MIN_AUTO_ATTENDANT
		// adds nothing.
		for (int index = Constants.MIN_AUTO_ATTENDANT; index <= box.getAvailableAutoAttendants(); index++){
			AutoAttendantStats stats = new AutoAttendantStats(index);
			// Each attendant is fetched with its own loadModelObject call. If one fails, the
			// exception propagates and the list keeps the attendants already added.
			loadModelObject(statsAccessProperties, stats, box.getId(), index);				
			list.add(stats);
		}
	}
}
