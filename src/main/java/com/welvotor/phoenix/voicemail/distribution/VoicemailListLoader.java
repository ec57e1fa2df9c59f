/*
 * Maps one entry's subscribers to a single comma-separated string at a path template. Before
 * reading or defaulting, it reloads every known voicemail with AllVoicemailLoader, stores that
 * list as the static shared list, and uses it as a lookup table that turns stored names back into
 * LightVoicemail objects. Saving builds the type without a table, because writing needs only each
 * element's toString. setCommunicationManager must be called so the nested loader can reach the
 * data.
 */
package com.welvotor.phoenix.voicemail.distribution;

import com.welvotor.phoenix.common.model.LightExtension;
import com.welvotor.phoenix.common.model.LightVoicemail;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads and saves a list of voicemails.
 */
public class VoicemailListLoader extends AbstractModelLoader<VoicemailList> {

	/**
	 * A template whose {0} is filled from the varargs passed to each call.
	 */
	private final String dbPath;
	private final AllVoicemailLoader vmLoader = new AllVoicemailLoader ();

	/**
	 * Constructor.
	 */
	public VoicemailListLoader(final String dbPath) {
		this.dbPath = dbPath;
	}

	/* (non-Javadoc)
	 * @see com.welvotor.phoenix.loaders.AbstractModelLoader#setCommunicationManager(com.welvotor.phoenix.data.CommunicationManager)
	 */
	public void setCommunicationManager (CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		vmLoader.setCommunicationManager(communicationManager);
	}

	/**
	 * This implementation reloads the list of all known voicemails before reading the list.
	 * 
	 * @param args are used to fill out the VM database path
	 */
    public void fetchModel(final VoicemailList modelObj, final Object ... args)
    	throws TSDataAccessException
	{
		List<LightVoicemail> allVMs = new ArrayList<LightVoicemail>();
		vmLoader.load(allVMs);
		// This replaces the static list seen by every VoicemailList, not just modelObj.
		modelObj.setAllVoicemails(allVMs);
		loadModelObject (getAccessProperties (allVMs), modelObj, args);
    }
	
    public void defaultModel(final VoicemailList modelObj, final Object ... args)
    		throws TSDataAccessException
	{
		List<LightVoicemail> allVMs = new ArrayList<LightVoicemail>();
		vmLoader.load(allVMs);
		modelObj.setAllVoicemails(allVMs);
		defaultModelObject (getAccessProperties (allVMs), modelObj, args);
	}

	/**
	 * @param args are used to fill out the VM database path
	 */
    public void saveModel(final VoicemailList modelObj, final Object ... args)
	throws TSDataAccessException
	{
        // Passing null gives an empty lookup table, which writing never consults.
        saveModelObject (getAccessProperties (null), modelObj, args);
    }


	/**
	 * A new array is built on each call because the access type carries its own lookup table.
	 */
	private final DataAccessProperties[] getAccessProperties(final List<LightVoicemail> activeVoicemails) {
	    return new DataAccessProperties[] {
	           new DataAccessProperties ("voicemails", dbPath, new ActiveVoicemailListType (activeVoicemails)),
	    };
    }

	private static class ActiveVoicemailListType extends DataAccessType<List<LightVoicemail>> {

		/**
		 * Keyed by each voicemail's toString. If two voicemails share a string, the later one
		 * wins.
		 */
		private final Map<String, LightVoicemail> voicemails = new HashMap<String, LightVoicemail> ();

		public ActiveVoicemailListType (final List<LightVoicemail> activeVMs) {
			if (activeVMs != null) {
				for (LightVoicemail vm: activeVMs) {
					voicemails.put (vm.toString(), vm);
				}
			}
		}

		/* (non-Javadoc)
		 * @see com.welvotor.phoenix.data.DataAccessType#translateValueForDB(java.lang.String, java.lang.Object)
		 */
		@Override()
		public String translateValueForDB(final String path, final List<LightVoicemail> value) {
			// A null or empty list is stored as an empty string.
			if ((null == value) || value.isEmpty ()) {
			    return "";
			}
			final StringBuilder sb = new StringBuilder ();
			for (LightExtension e: value) {
				sb.append (e.toString ());
				sb.append (",");
			}
			// Drops the trailing comma. For voicemails whose strings are "201" and "202", the
			// builder holds "201,202," and ends as "201,202".
			sb.setLength(sb.length()-1);
			return sb.toString();
		}

		/* (non-Javadoc)
		 * @see com.welvotor.phoenix.data.DataAccessType#translateValueForModel(java.lang.String, java.lang.String)
		 */
		@Override()
		public List<LightVoicemail> translateValueForModel(final String path, final String value) {
			List<LightVoicemail> list = new ArrayList<LightVoicemail>();
			// A null or empty stored value yields an empty list, not null.
			if ((null == value) || (value.length () == 0)) {
				return list;
			}
			// Tokens are not trimmed, so in "201, 202" the token " 202" does not match a key.
			String[] split = value.split(",");
			for (String e: split) {
				// Names that are not among the loaded voicemails are dropped, so a read followed
				// by a save removes them from the stored value.
				if (voicemails.containsKey(e)) {
					list.add(voicemails.get(e));
				}
			}
			return list;
		}
	}
}
