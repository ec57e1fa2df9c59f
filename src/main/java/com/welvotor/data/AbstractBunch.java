package com.welvotor.data;

import com.welvotor.comm.api.TSRequest;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.QueryUtil;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The abstract class used for all bunches
 *
 * @param <T> The type parameter of the bunch that extends {@link
 * AbstractEntry}
 * @see CommandBunch
 * @see FileTransferBunch
 * @see DataBunch
 */
public abstract class AbstractBunch<T extends AbstractEntry> {
	
	private TSRequest request = null ;
	/**
	 * Keyed by each entry's unique id, so adding an entry with an id already present replaces the
	 * earlier one in place; LinkedHashMap keeps first-insertion order for iteration.
	 */
	private Map<String,T> entries = new LinkedHashMap<String,T>();
	/**
	 * The log category is DataBunch's, whatever the concrete subclass.
	 */
	private Log logger = LogFactory.getLog(DataBunch.class);
	
	/**
	 * Sets the request that {@link #cancel()} will stop
	 * @param r
	 */
	public void setRequest(TSRequest r) {
		this.request = r ; 
	}

	/**
	 * Will stop the currently active request
	 */
	public void cancel(){
		if (null != request){
			request.cancel();
			logger.info("Canceled the request");
		}else
			logger.warn("No active request to cancel");
	}
	
	public Collection<T> getEntries(){
		// A live view of the map, not a copy: later adds and setEntries show through it, and
		// changing the map while iterating this view throws ConcurrentModificationException.
		return entries.values() ;
	}

	public boolean hasEntries(){
		return !entries.isEmpty() ;
	}

	public void setEntries(Collection<T> entries){
		// Clears before copying, so passing this bunch's own getEntries() view empties it and the
		// loop then adds nothing.
		this.entries.clear() ;
		for (T e : entries){
			this.entries.put(e.getUniqueId(), e) ;
		}
	}
	
	/**
	 * Adds an entry to the bunch with out resolving wildcards in the path
	 * @param entry
	 */
	public void add(T entry){
		add(entry, false) ;
	}

	/**
	 * Adds an entry to the bunch
	 * @param entry The entry to add to the bunch
	 * @param resolveWildcards Whether or not to resolve wildcards in the entry's {@link AbstractEntry#getPath() path}. If set to true, the entry will result in the resolution of any wildcards in the path and any matching paths will be added as separate entries to the bunch. 
	 */
	public void add(T entry, boolean resolveWildcards){
		if (!resolveWildcards){
			//just add the entry
			entries.put(entry.getUniqueId(), entry) ;
			return ;
		}
		
		//try and resolve the wildcards in the path and add the path for each match to the bunch
		List<String> paths = QueryUtil.resolvePath(entry.getPath());
		// With no match the entry is kept with its original, still wildcarded path rather than
		// dropped.
		if (paths.size() == 0){
			logger.info("Could not resolve path "+entry.getPath());
			//just add the entry 
			entries.put(entry.getUniqueId(), entry) ;
		}else{
			logger.debug("Resolved path "+entry.getPath()+" to:");
			for (String path : paths){
				logger.info("  "+path) ;
				// Each match gets its own shallow clone; the parameters map is shared between the
				// clones and the original.
				T e = (T)entry.clone();
				e.setPath(path);
				// Clones whose resolved paths are equal collapse into one map slot; the original
				// entry itself is not added.
				entries.put(e.getUniqueId(), e) ;
			}
		}
	}


	/**
	 * Checks if at least one entry has an error
	 * @return true if at least one entry has an error, false otherwise
	 * @see AbstractEntry#hasError()
	 */
	public boolean hasErrors(){
		for (AbstractEntry entry : entries.values()){
			if (entry.hasError())
				return true ;
		}
		return false;
	}

	
	/**
	 * Adds all the provided entries as they are, without resolving wildcards in their paths
	 * @param entries The entries to add
	 * @see AbstractBunch#add(AbstractEntry, boolean)
	 */
	public void addAll(Collection<T> entries) {
		for (T e : entries)
			this.entries.put(e.getUniqueId(), e) ;
	}

	/**
	 * Gets an entry with the given path from the bunch
	 * @param path Path to the entry to be returned from the bunch
	 * @return Returns the entry with the given path from the bunch, or null if no such entry exists in the Bunch
	 * @see #get(T)
	 */
	public T get(String path){
		// Looks up by unique id; this equals the path only while the entry type keeps the default
		// getUniqueId.
		return entries.get(path) ;
	}

	/**
	 * Gets an entry a matching entry(using {@link AbstractEntry#getUniqueId() entry unique id}) from the bunch 
	 * @param entry Entry to be returned from the bunch
	 * @return Returns the instance of the entry from the bunch
	 * @see #get(String)
	 */
	public T get(T entry){
		return get(entry.getUniqueId()) ;
	}
	
	public abstract T createEntry(String s) ;
}
