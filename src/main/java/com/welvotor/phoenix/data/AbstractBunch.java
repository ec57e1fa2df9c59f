package com.welvotor.phoenix.data;

import com.welvotor.comm.api.TSRequest;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.QueryUtil;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps entries keyed by unique id (the path) in insertion order; adding an entry with an existing
 * path replaces the earlier one but keeps its position.
 */
public abstract class AbstractBunch<T extends AbstractEntry> {

	private TSRequest request = null;

	private Map<String, T> entries = new LinkedHashMap<String, T>();

	/**
	 * Logs under the DataBunch category, not the concrete subclass.
	 */
	private Log logger = LogFactory.getLog(DataBunch.class);

	/**
	 * Sets the request for the bunch
	 * 
	 * @param request
	 *            The request launched to perform the task
	 */
	public void setRequest(TSRequest request) {
		// Only the last request set is cancelled by cancel.
		this.request = request;
	}

	/**
	 * Method used to cancel a bunch operation
	 */
	public void cancel() {
		if (request != null) {
			request.cancel();
			logger.info("Canceled the request");
		} else
			logger.warn("No active request to cancel");
	}

	/**
	 * Gets the collection of entries
	 * 
	 * @return
	 */
	public Collection<T> getEntries() {
		// A live view of the map, so later adds and removals show through it.
		return entries.values();
	}

	/**
	 * Indicates if the bunch has entries
	 * 
	 * @return
	 */
	public boolean hasEntries() {
		return !entries.isEmpty();
	}

	/**
	 * Sets the collection of entries
	 * 
	 * @param entries
	 *            The entries to add to the bunch
	 */
	public void setEntries(Collection<T> entries) {
		// Clears first, so this replaces rather than merges; see addAll for merging.
		this.entries.clear();
		for (T e : entries) {
			this.entries.put(e.getUniqueId(), e);
		}
	}

	public abstract T createEntry(String path);

	public void add(T entry) {
		add(entry, false);
	}

	public void add(T entry, boolean resolvePaths) {
		if (!resolvePaths)
			entries.put(entry.getUniqueId(), entry);
		else {
			// Each resolved path becomes a separate clone of the entry; if nothing resolves, the
			// entry is kept under its original path.
			List<String> paths = QueryUtil.resolvePath(entry.getPath());
			if (paths.size() == 0) {
				logger.info("Could not resolve path " + entry.getPath());
				entries.put(entry.getUniqueId(), entry);
			} else {
				logger.info("Resolved path " + entry.getPath() + " to:");
				for (String path : paths) {
					logger.info("  " + path);
					// The clone is shallow, so all clones share one parameter and context map
					// until setPath builds a new context.
					T e = (T) entry.clone();
					e.setPath(path);
					entries.put(e.getUniqueId(), e);
				}
			}
		}
	}

	/**
	 * Indicates if an entry in this bunch has an error.
	 * 
	 * @return true if an entry has an error.
	 */
	public boolean hasErrors() {
		for (AbstractEntry entry : entries.values())
			if (entry.hasError())
				return true;
		return false;
	}

	public void addAll(Collection<T> entries) {
		for (T e : entries) {
			this.entries.put(e.getUniqueId(), e);
		}
	}

	/**
	 * Gets the entry with the specified ID
	 * 
	 * @param key
	 *            The ID of the entry
	 * @return
	 */
	public T get(String key) {
		return entries.get(key);
	}

	/**
	 * Gets the entry with the same ID as the given entry
	 * 
	 * @param entry
	 *            The entry whose ID is looked up
	 * @return
	 */
	public T get(T entry) {
		return get(entry.getUniqueId());
	}
}
