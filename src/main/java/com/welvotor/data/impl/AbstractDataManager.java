/*
 * Shared base for data managers that lazily builds a ConfigurationDb, drops it on reload or
 * refresh, and announces changes through one WeakChangeSupport. Path updates and the named
 * DB_RELOAD and DB_REFRESH events go to the same set of listeners, which can register for all
 * properties or for one name. Entries that come back with an error are handed to every registered
 * RequestErrorInterceptor in the order they were added. The commit executor and side-effect
 * manager are optional collaborators supplied through setters, and side-effect toggling is skipped
 * when none is set.
 */
package com.welvotor.data.impl;

import com.welvotor.data.AbstractEntry;
import com.welvotor.data.CommitCommandExecutor;
import com.welvotor.data.DataManager;
import com.welvotor.data.RequestErrorInterceptor;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.sideEffects.SideEffectManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.WeakChangeSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractDataManager implements DataManager {
    private static Log logger = LogFactory.getLog(AbstractDataManager.class);
        
    /**
     * Cache the debug flag for quick access
     */
    private static boolean isDebug = logger.isDebugEnabled();
    public static final String ZIP_ENTRY_NAME = "CONFIG";
    private CommitCommandExecutor commitCommandExecutor;
    private SideEffectManager sideEffectManager;
    /**
     * Interceptors run in the order they were added; the list accepts duplicates, so an
     * interceptor added twice runs twice and remove takes out only one copy.
     */
    private List<RequestErrorInterceptor> requestErrorInterceptors = new ArrayList<RequestErrorInterceptor>();
	private WeakChangeSupport propertyChangeSupport = new WeakChangeSupport(this);
    /**
     * The database
     */
    private ConfigurationDb db;
    
	/* (non-Javadoc)
	 * @see com.welvotor.data.DataManager#getDb()
	 */
	public synchronized ConfigurationDb getDb() {
		// Built on first access with this manager as its owner, and rebuilt here on the first call
		// after reload or refresh has cleared it.
		if (db == null)
			db = new ConfigurationDb(this);
		return db;
	}

	/* (non-Javadoc)
	 * @see com.welvotor.data.DataManager#reload()
	 */
	public synchronized void reload() throws TSDataAccessException {
		// The database is cleared before the event is raised, so any getDb call made after that
		// point builds a new database instead of returning the old one.
		db = null;
		firePropertyChangeEvent("DB_RELOAD", null, null);
	}

	/* (non-Javadoc)
	 * @see com.welvotor.data.DataManager#refresh()
	 */
	public void refresh() throws TSDataAccessException {
		db = null;
		firePropertyChangeEvent("DB_REFRESH", null, null);
	}
	
	/* (non-Javadoc)
	 * @see com.welvotor.data.DataManager#addPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/* (non-Javadoc)
	 * @see com.welvotor.data.DataManager#addPropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	/* (non-Javadoc)
	 * @see com.welvotor.data.DataManager#removePropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	/* (non-Javadoc)
	 * @see com.welvotor.data.DataManager#removePropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)
	 */
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}
	
	/* (non-Javadoc)
	 * @see com.welvotor.data.DataManager#addRequestErrorInterceptor(com.welvotor.data.RequestErrorInterceptor)
	 */
	public void addRequestErrorInterceptor(RequestErrorInterceptor interceptor) {
		requestErrorInterceptors.add(interceptor);
	}

	/* (non-Javadoc)
	 * @see com.welvotor.data.DataManager#removeRequestErrorInterceptor(com.welvotor.data.RequestErrorInterceptor)
	 */
	public void removeRequestErrorInterceptor(RequestErrorInterceptor interceptor) {
		requestErrorInterceptors.remove(interceptor);
	}
	
	/**
	 * Entries without an error are ignored; otherwise each interceptor gets this manager along
	 * with the entry, so it can tell which manager the failure came from.
	 */
	protected void processRequestError(AbstractEntry entry) {
		if (entry.hasError()) {
			for (RequestErrorInterceptor interceptor : requestErrorInterceptors) {
				interceptor.processError(this, entry);
			}
		}
	}

	public void setCommitCommandExecutor(CommitCommandExecutor commitCommandExecutor) {
		this.commitCommandExecutor = commitCommandExecutor;
	}
	
	public CommitCommandExecutor getCommitCommandExecutor() {
		return commitCommandExecutor;
	}
	
	/**
	 * Uses the path as the property name and this manager as the source; subclasses can override
	 * this to build a different event for every path update.
	 */
	protected PropertyChangeEvent createPathUpdateEvent(String path, String oldValue, String newValue) {
		return new PropertyChangeEvent(this, path, oldValue, newValue);
	}
	
	/**
	 * Sends null as the old value.
	 */
	protected void firePathUpdatedEvent(String path, String newValue) {
		firePathUpdatedEvent(path, null, newValue);
	}
	
	protected void firePathUpdatedEvent(String path, String oldValue, String newValue) {
		PropertyChangeEvent evt = createPathUpdateEvent(path, oldValue, newValue);
		if (isDebug)
			logger.debug("Fire property change, Property: "+evt.getPropertyName()+", Old Value: "+evt.getOldValue()+" > New Value: "+evt.getNewValue());
		propertyChangeSupport.firePropertyChange(evt);
	}
	
	protected void firePropertyChangeEvent(PropertyChangeEvent evt) {
		propertyChangeSupport.firePropertyChange(evt);
	}
	
	protected void firePropertyChangeEvent(String propertyName, Object oldValue, Object newValue) {
		// Unlike path updates, these events are logged at info level whether or not debug is on.
		logger.info("Fire property change event: "+propertyName+", "+oldValue+" > "+newValue);
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
	
	public void setSideEffectManager(SideEffectManager sideEffectManager) {
		this.sideEffectManager = sideEffectManager;
	}
	
	/**
	 * Both side-effect toggles do nothing when no SideEffectManager has been set.
	 */
	protected void disableSideEffects() {
		if (sideEffectManager != null)
			sideEffectManager.disableSideEffects();
	}
	
	protected void enableSideEffects() {
		if (sideEffectManager != null)
			sideEffectManager.enableSideEffects();
	}
}
