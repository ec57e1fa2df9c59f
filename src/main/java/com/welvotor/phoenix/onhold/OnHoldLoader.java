/*
 * Loads, refreshes and saves the on-hold settings model through an array of descriptors that tie
 * each model property to a data path. fetchModel reads all five entries and passes the connected
 * box number as the format argument for the "{0}" placeholder in the music time path. refreshModel
 * first runs the clear-cache command, then reloads only the music file time and date. saveModel
 * writes only the first three entries. The constructor splits the descriptor array into its save
 * and refresh subsets by position, so the order of the array entries decides what is saved and
 * what is refreshed.
 */
package com.welvotor.phoenix.onhold;

import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

public class OnHoldLoader extends AbstractModelLoader<OnHoldRingBack> {

	/**
	 * The first three entries are saved, the last two are reloaded on refresh.
	 */
	private DataAccessProperties[] accessProperties = new DataAccessProperties[] { 
			new DataAccessProperties("musicOnTransfer",
					"/db/System/onHold/aaTransferSound", new MusicOnTransferDataAccessType() ),
					
			new DataAccessProperties("playSelection",
					"/db/System/onHold/action", new EnumDataAccessType(PlaySelection.class) ),
					
			new DataAccessProperties("playBackVolume",
					"/db/System/onHold/volume", new EnumDataAccessType(PlayVolume.class) ),
					
			new DataAccessProperties("musicFileTime",
					"/db/memoryStats/box[{0}]/musicStats[1]/musicTime", DataAccessType.INTEGER ),

			new DataAccessProperties("musicFileDate",
					"/db/musicOnHold/files/entry[1]/fileDate", new FileTimeStampDataAccessType() )
	};

	/**
	 * Filled by position in the constructor: the sizes 3 and 2 must match the split of
	 * accessProperties described above.
	 */
	private final DataAccessProperties[] saveProperties = new DataAccessProperties[3];
	private final DataAccessProperties[] refreshableProperties = new DataAccessProperties[2];
	
	public OnHoldLoader() {
		// Entries 0 to 2 go to saveProperties and entries 3 and 4 go to refreshableProperties;
		// arraycopy throws if accessProperties holds fewer than five entries, and any entry past
		// the fifth is neither saved nor refreshed.
		System.arraycopy(accessProperties, 0, saveProperties, 0, 3);
		System.arraycopy(accessProperties, 3, refreshableProperties, 0, 2);
	}
	
	@Override
	protected void fetchModel(OnHoldRingBack model) throws TSDataAccessException {
		// The box number is looked up again on every fetch, so the path always follows the
		// currently connected box.
		TSProperties systemProperties = TSPropertiesLoader.getSystemProperties( getCommunicationManager() );
		int box = systemProperties.getConnectedBox();
		Object[] formatArgs = new Object[] { box };
		loadModelObject( accessProperties, model, formatArgs );
	}
	
	public void refreshModel( OnHoldRingBack model ) throws TSDataAccessException {
		// The cache-clear command runs before the reload, so the two refreshable values are read
		// only after it completes.
		getDataManager().execute("/db/System/clearXMLCache");
		TSProperties systemProperties = TSPropertiesLoader.getSystemProperties( getCommunicationManager() );
		int box = systemProperties.getConnectedBox();
		Object[] formatArgs = new Object[] { box };
		loadModelObject( refreshableProperties, model, formatArgs );
	}
	
	@Override
	protected void saveModel( OnHoldRingBack model ) throws TSDataAccessException {
		// No format arguments are needed because none of the three saved paths contains a
		// placeholder.
		saveModelObject( saveProperties, model, (Object[])null);
	}
}
