/*
 * Fills a list holder with MusicStats models, four for each active box. The top-level fetchModel
 * first loads system properties; if that fails, it logs the error and returns, leaving the list
 * unchanged. Otherwise it calls the per-box fetchModel for each active box, which creates a fresh
 * MusicStats for each index from 1 to 4. The inherited loadModelObject fills each model using the
 * four access properties, with the box id as {0} and the index as {1} in the paths. New models are
 * appended to the holder's existing list rather than replacing it.
 */
package com.welvotor.phoenix.loaders;

import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.SecondsDataAccessType;
import com.welvotor.phoenix.model.MusicStats;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads 4 {@link MusicStats} models for every active box.
 * <p>
 * populates the list of an {@link ObjectListHolder}
 */
public class MusicStatsLoader extends AbstractModelLoader<ObjectListHolder<MusicStats>> {
	private static Log logger = LogFactory.getLog(MusicStatsLoader.class);

	/**
	 * Indexes are 1-based and run up to this value inclusive.
	 */
	public static final int MAX_MUSIC_STAT = 4;

	/**
	 * With box id 2 and index 3, the musicSize path becomes
	 * "/db/memoryStats/box[2]/musicStats[3]/musicSize".
	 */
	private DataAccessProperties[] statsAccessProperties = new DataAccessProperties[] {
			new DataAccessProperties("musicType", new MessageFormat("/db/memoryStats/box[{0}]/musicStats[{1}]/musicType"), DataAccessType.STRING),
			new DataAccessProperties("musicNum", new MessageFormat("/db/memoryStats/box[{0}]/musicStats[{1}]/musicNum"), DataAccessType.INTEGER),
			new DataAccessProperties("musicTime", new MessageFormat("/db/memoryStats/box[{0}]/musicStats[{1}]/musicTime"), new SecondsDataAccessType()),
			new DataAccessProperties("musicSize", new MessageFormat("/db/memoryStats/box[{0}]/musicStats[{1}]/musicSize"),
					DataAccessType.INTEGER) };

	@Override
	protected void fetchModel(ObjectListHolder<MusicStats> listHolder) throws TSDataAccessException {
		TSProperties properties;
		try {
			properties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		} catch (TSDataAccessException e) {
			logger.error("Failed to load system Properties", e);
			// The failure is not rethrown, so the caller sees a normal return with no models
			// added.
			return;
		} 
		List<MusicStats> list = listHolder.getList();
		List<TSBox> boxes = properties.getActiveBoxes();
		for (TSBox box : boxes) {
			fetchModel(box, list);
		}
	}
	
	public void fetchModel(TSBox box, List<MusicStats> list) throws TSDataAccessException {
		// Each box adds exactly MAX_MUSIC_STAT models, in index order, after any models already in
		// the list.
		for (int index = 1; index <= MAX_MUSIC_STAT; index++) {
			MusicStats stats = new MusicStats(); 
			loadModelObject(statsAccessProperties, stats, box.getId(), index);
			list.add(stats);
		}
	}
}
