/*
 * Loads, defaults and saves an ExtensionList. Before a load or default, it builds the candidate
 * extensions from every active box and drops the inactive ones. The result is passed to
 * ActiveExtensionListType, which turns the stored comma-separated string back into those same
 * LightExtension objects. Saving writes the selection as that string.
 */
package com.welvotor.phoenix.ringgroups;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.loaders.LightExtensionLoader;
import com.welvotor.phoenix.common.model.LightExtension;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.lext.Extension;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * Fetches a list of all local extensions with {@link LightExtension} and the list of extensions
 * from database path using the type {@link ActiveExtensionListType}.  
 *
 */
public class ExtensionListLoader extends AbstractModelLoader<ExtensionList> {

	private static final MessageFormat LEXT_KEY = new MessageFormat("LEXT_BOX{0}_POS{1}");
	
	/**
	 * This second loader must share the communication manager, which setCommunicationManager
	 * passes on to it.
	 */
	private final LightExtensionLoader lextLoader = new LightExtensionLoader("/db/localExt[{1}]/box[{0}]/");
	
	private final String dbPath;

	public ExtensionListLoader(String dbPath) {
		super();
		this.dbPath = dbPath;
	}

	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		
		lextLoader.setCommunicationManager(communicationManager);
	}

	public void fetchModel(ExtensionList model, Object... args) throws TSDataAccessException {
		// The candidates are computed first because the access type resolves stored values only
		// against them.
		List<LightExtension> activeExts = getAcitveExtensions(model); 
		model.setAllExtensions(activeExts);
		loadModelObject(getAccessProperties(activeExts), model, args);
	}

	public void defaultModel(ExtensionList model, Object... args) throws TSDataAccessException {
		List<LightExtension> activeExts = getAcitveExtensions(model); 
		model.setAllExtensions(activeExts);
		defaultModelObject(getAccessProperties(activeExts), model, args);
	}

	public void saveModel(ExtensionList model, Object... args) throws TSDataAccessException {
		// Saving passes null because writing to the database needs only each item's toString
		// value, not the lookup map.
		saveModelObject(getAccessProperties(null), model, args);
	}

	/** Return the default properties to use this properties to load or save the model.
	 * An DataAccessType is added.
	 * @return an array of properties to load
	 * @param activeExtensions the extensions that stored values may resolve to, or null
	 */
	private final DataAccessProperties[] getAccessProperties(List<LightExtension> activeExtensions) {
		return new DataAccessProperties[]{
				new DataAccessProperties("extensions", dbPath, new ActiveExtensionListType(activeExtensions)) //$NON-NLS-1$
		};
	}
	
	/**
	 * Builds one LightExtension for every extension number from MIN_LOCAL_EXTENSION to
	 * MAX_LOCAL_EXTENSION in each active box, loads them all, then removes the inactive ones. With
	 * two active boxes and a range of ten numbers, twenty are loaded before filtering.
	 */
	public List<LightExtension> getAcitveExtensions(ExtensionList model) throws TSDataAccessException {
		TSProperties systemProperties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		
		List<LightExtension> extensions = new ArrayList<LightExtension>();
		
		for(TSBox box : systemProperties.getActiveBoxes()) {
			int boxId = box.getId();
			
			for(int extId = Constants.MIN_LOCAL_EXTENSION; extId <= Constants.MAX_LOCAL_EXTENSION; extId++) {
				extensions.add(new LightExtension(extId, boxId, LEXT_KEY));
			}
		}
		
		lextLoader.load(extensions);
		
		Iterator<LightExtension> iter = extensions.iterator();
		
		Extension owner = model.getOwner();
		
		while(iter.hasNext()) {
			LightExtension ext = iter.next();
			// The owner matches on both extension id and box id, so the same number in a different
			// box does not count.
			boolean isOwner = owner != null && owner.getExtId() == ext.getExtId() && owner.getBoxId() == ext.getBoxId();
			if(!ext.isActive() && !isOwner) {
				iter.remove();
			}
		}
		
		return extensions;
	}

	private static class ActiveExtensionListType extends DataAccessType<List<LightExtension>> {

		/**
		 * Keyed by toString, the same form that translateValueForDB writes, so stored tokens look
		 * up directly.
		 */
		private final Map<String, LightExtension> extensions = new HashMap<String, LightExtension>();

		public ActiveExtensionListType(List<LightExtension> activeExtensions) {
			if(activeExtensions != null) {
				for(LightExtension ext : activeExtensions) {
					this.extensions.put(ext.toString(), ext);
				}
			}
		}
		
		@Override
		public String translateValueForDB(String path, List<LightExtension> value) {
			if(null == value || value.isEmpty()) {
				// An empty or null selection is stored as an empty string, and reading an empty
				// string back gives an empty list.
				return ""; //$NON-NLS-1$
			}
			StringBuilder builder = new StringBuilder();
			for(LightExtension item : value) {
				builder.append(item.toString());
				builder.append(","); //$NON-NLS-1$
			}
			// Drops the trailing comma: items "a" and "b" build "a,b," and are stored as "a,b".
			builder.setLength(builder.length() - 1);
			return builder.toString();
		}

		@Override
		public List<LightExtension> translateValueForModel(String path, String value) {
			List<LightExtension> list = new ArrayList<LightExtension>();
			if(null == value || value.length() == 0) {
				return list;
			}
			String[] strings = value.split(","); //$NON-NLS-1$
			for(String string : strings) {
				// Tokens with no matching candidate, such as extensions that are no longer active,
				// are left out of the loaded list without any error.
				if(this.extensions.containsKey(string)) {
					list.add(this.extensions.get(string));
				}
			}
			return list;
		}
	}
}
