/*
 * Loads a TSProperties model and its boxes from path-keyed database entries, and keeps one shared,
 * time-limited copy for callers. fetchModel reads system-level entries into the model and then
 * walks every box. Each box gets its operState entry; active boxes also get file entries, live
 * entries when the communication manager reports a system, and the ipAddress entry when the
 * firmware number exceeds 621000. getSystemProperties builds a fresh loader for each reload and
 * caches the result in static fields that every caller shares, keyed by time and by the
 * DataManager instance.
 */
package com.welvotor.phoenix.loaders;

import com.welvotor.phoenix.common.model.BoxOperState;
import com.welvotor.phoenix.common.model.CallActionFactory;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.common.model.TSPropertiesImpl;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;

import java.text.MessageFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The ModelLoader that populates a Tsproperties object
 */
public class TSPropertiesLoader extends AbstractModelLoader<TSProperties>
{
	private static Log logger = LogFactory.getLog( TSPropertiesLoader.class );

	/**
	 * Box-level tables are passed to loadModelObject together with box.getId(), the argument that
	 * matches the {0} in their paths.
	 */
	private DataAccessProperties[] initialBoxProperties = {
			new DataAccessProperties( "operState", "/db/platform/box[{0}]/operState", new EnumDataAccessType<BoxOperState>( BoxOperState.class ) )
	};

	private DataAccessProperties[] version621000Properties = {
			new DataAccessProperties( "ipAddress", "/db/System/ipConfig/box[{0}]/ipAddressInUse", true, "No Save", DataAccessType.STRING )
	};

	/**
	 * Read only when the communication manager reports isSystem; this is the table holding the
	 * firmware major, minor and build numbers.
	 */
	private DataAccessProperties[] liveProperties = {
			new DataAccessProperties( "firmwareVerMajor", new MessageFormat( "/db/platform/box[{0}]/firmwareVerMajor" ), DataAccessType.INTEGER ),
			new DataAccessProperties( "firmwareVerMinor", "/db/platform/box[{0}]/firmwareVerMinor", DataAccessType.INTEGER ),
			new DataAccessProperties( "firmwareBuild", "/db/platform/box[{0}]/firmwareBuild", DataAccessType.INTEGER ),
			new DataAccessProperties( "firmwareRegion", "/db/platform/box[{0}]/firmwareRegion", DataAccessType.STRING ),
			new DataAccessProperties( "firmwareLanguage", "/db/platform/box[{0}]/firmwareLanguage", DataAccessType.STRING ),
			new DataAccessProperties( "macAddress", "/db/System/ipConfig/box[{0}]/macAddress", DataAccessType.STRING ),
			new DataAccessProperties( "uptime", "/db/platform/box[{0}]/uptime", DataAccessType.LONG ),
	};

	private DataAccessProperties[] fileProperties = {
			new DataAccessProperties( "analogTrunks", "/db/platform/box[{0}]/analogTrunks", DataAccessType.INTEGER ),
			new DataAccessProperties( "voIPTrunks", "/db/platform/box[{0}]/VoIPTrunks", DataAccessType.INTEGER ),
			new DataAccessProperties( "extensions", "/db/platform/box[{0}]/extensions", DataAccessType.INTEGER ),
			new DataAccessProperties( "ipExtensions", "/db/platform/box[{0}]/ipExtensions", DataAccessType.INTEGER ),
			new DataAccessProperties( "remoteExtensions", "/db/platform/box[{0}]/remoteExtensions", DataAccessType.INTEGER ),
			new DataAccessProperties( "availableAutoAttendants", "/db/platform/box[{0}]/availableAutoAttendants", DataAccessType.INTEGER ),
			new DataAccessProperties( "availableVoiceMailDistributions", "/db/platform/box[{0}]/availableVoiceMailDistributions", DataAccessType.INTEGER ),
			new DataAccessProperties( "hardwareVer", "/db/platform/box[{0}]/hardwareVer", DataAccessType.STRING ),
			new DataAccessProperties( "networkEnabled", "/db/platform/box[{0}]/networkEnabled", DataAccessType.BOOLEAN ),
	};

	/**
	 * The only table loaded without a box id; it targets the TSProperties model itself rather than
	 * a box.
	 */
	private DataAccessProperties[] systemProperties = {
			new DataAccessProperties( "connectedBox", "/db/System/connectedBox", DataAccessType.INTEGER )
	};

	/**
	 * Last loaded instance, shared by all callers of getSystemProperties; each reload replaces it
	 * with a new object, so references taken earlier keep the old values.
	 */
	private static TSProperties properties;

	@Override
	protected void fetchModel( TSProperties model ) throws TSDataAccessException
	{
		loadModelObject( systemProperties, model );
		for ( TSBox box : model.getAllBoxes() )
		{
			// operState is loaded for every box, inactive ones included, and before isActive is
			// consulted.
			loadModelObject( initialBoxProperties, box, box.getId() );
			if ( box.isActive() ) // Only active boxes get their remaining properties loaded
			{
				loadModelObject( fileProperties, box, box.getId() );

				if ( this.getCommunicationManager().isSystem() )
					loadModelObject( liveProperties, box, box.getId() );

				// Strict comparison: a box reporting exactly 621000 skips the ipAddress entry. The
				// check runs after liveProperties, which reads the firmware fields, so when
				// isSystem is false it sees whatever firmware values the box already held.
				if ( box.getFirmwareVersionInt() > 621000 )
					loadModelObject( version621000Properties, box, box.getId() );
			}

		}
		// Pushes the loaded VoIP state into CallActionFactory as a side effect of every load, once
		// all boxes have been read.
		CallActionFactory.setVoipEnabled( model.isVoipEnabled() );
	}

	//Caching

	private static Date lastPropUpdate = null;

	private final static int PROPERTIES_CACHE_INTERVAL = 60000; // In milliseconds

	private static DataManager relatedDataManager = null;

	/**
	 * Get the system properties object for the connected system.
	 * If less than 60 seconds elapsed, returns cached value.
	 * 
	 * @return The connected systems properties
	 * @throws TSDataAccessException
	 */
	public static TSProperties getSystemProperties( CommunicationManager communicationManager ) throws TSDataAccessException
	{
		// Reference comparison: any different DataManager instance forces a reload, even one for
		// the same system.
		if ( communicationManager.getDataManager() != relatedDataManager ) //If we're connecting to a different system, clear the cache
			lastPropUpdate = null;

		Date now = new Date();

		// Expiry is strict: with a load at t=0, a call at t=60000 ms still returns the cached
		// copy, while a call at t=60001 reloads.
		if ( null == lastPropUpdate || ( now.getTime() - lastPropUpdate.getTime() > PROPERTIES_CACHE_INTERVAL ) ) // Cache is expired
		{
			properties = new TSPropertiesImpl();
			TSPropertiesLoader smr = new TSPropertiesLoader();
			smr.setCommunicationManager( communicationManager );
			// If load throws, lastPropUpdate and relatedDataManager stay unchanged, but properties
			// already points at the new, partly loaded object.
			smr.load( properties );
			lastPropUpdate = now;
			// Recorded only after a successful load, so the next call compares against the manager
			// that produced the cached copy.
			relatedDataManager = communicationManager.getDataManager();
		}
		else
		{
			logger.info( "Using cached TSProperties from " + lastPropUpdate );
		}

		return properties;
	}

	/**
	 * Clears the cached copy of system properties.
	 */
	public static void clearCachedSystemProperties()
	{
		// Resetting only the timestamp is enough to force the next getSystemProperties call to
		// reload; relatedDataManager is kept.
		lastPropUpdate = null;
	}

}
