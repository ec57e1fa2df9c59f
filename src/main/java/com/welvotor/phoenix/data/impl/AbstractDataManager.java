/*
 * Base for data managers that keeps listener and error-interceptor registrations and lets
 * subclasses broadcast value changes. Listeners are held in one shared PropertyChangeSupport,
 * either for all properties or for a single path name. Subclasses call the fire methods, which
 * build events whose property name is the path and whose source is this manager. Entries flagged
 * with an error are passed to each registered interceptor in the order they were added. The commit
 * executor is only stored and returned here.
 */
package com.welvotor.phoenix.data.impl;

import com.welvotor.phoenix.data.AbstractEntry;
import com.welvotor.phoenix.data.CommitCommandExecutor;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.RequestErrorInterceptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A centralized manager of management data.<br>
 * 
 */
public abstract class AbstractDataManager implements DataManager {

	private static Log logger = LogFactory
			.getLog(AbstractDataManager.class);
	/**
	 * Read once when the class loads, so changing the log level later does not turn the debug
	 * message in firePathUpdatedEvent on or off.
	 */
	private static boolean isDebug = logger.isDebugEnabled();

	//Constants
	public final static String ZIP_ENTRY_NAME = "CONFIG";

	private CommitCommandExecutor commitCommandExecutor;
	private List<RequestErrorInterceptor> requestErrorInterceptors;
	/**
	 * Shared by every add, remove and fire method; PropertyChangeSupport skips notification when
	 * the old and new values are equal and non-null.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	/**
	 * Generic constructor.
	 */
	public AbstractDataManager() {
		requestErrorInterceptors = new ArrayList<RequestErrorInterceptor>();
		propertyChangeSupport = new PropertyChangeSupport(this);
	}

	/**
	 * @see com.welvotor.phoenix.data.DataManager#addPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * @see com.welvotor.phoenix.data.DataManager#addPropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)
	 */
	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * @see com.welvotor.phoenix.data.DataManager#removePropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * @see com.welvotor.phoenix.data.DataManager#removePropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)
	 */
	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		propertyChangeSupport
				.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Adds an interceptor to process errors on requests.
	 * 
	 * @param interceptor
	 *            the interceptor.
	 */
	public void addRequestErrorInterceptor(RequestErrorInterceptor interceptor) {
		// The list accepts duplicates, so an interceptor added twice is called twice for each
		// error.
		requestErrorInterceptors.add(interceptor);
	}

	/**
	 * Removes an error interceptor.
	 * 
	 * @param interceptor
	 *            the interceptor.
	 */
	public void removeRequestErrorInterceptor(
			RequestErrorInterceptor interceptor) {
		// List.remove removes only the first matching occurrence.
		requestErrorInterceptors.remove(interceptor);
	}

	/**
	 * Processes an error for the given entry.
	 * 
	 * @param info
	 *            the entry with an error.
	 */
	protected void processRequestError(AbstractEntry info) {
		// Entries without an error are skipped, so interceptors are called only for failed
		// requests.
		if (info.hasError()) {
			Iterator<RequestErrorInterceptor> iter = requestErrorInterceptors
					.iterator();

			while (iter.hasNext()) {
				RequestErrorInterceptor interceptor = iter.next();
				interceptor.processError(this, info);
			}
		}
	}

	public void setCommitCommandExecutor(CommitCommandExecutor commitCommandExecutor) {
		this.commitCommandExecutor = commitCommandExecutor;
	}
	
	public CommitCommandExecutor getCommitCommandExecutor() {
		return commitCommandExecutor;
	}

	protected PropertyChangeEvent createPathUpdateEvent(String path, String oldValue, String newValue) {
		return new PropertyChangeEvent(this, path, oldValue, newValue);
	}
	

	protected void firePathUpdatedEvent(String path, String newValue) {
		// With a null old value the event is always delivered, because null never counts as equal
		// to the new value.
		firePathUpdatedEvent(path, null, newValue);
	}
	
	protected void firePathUpdatedEvent(String path, String oldValue, String newValue) {
		PropertyChangeEvent evt = createPathUpdateEvent(path, oldValue, newValue);

		if (isDebug) logger.debug("Fire property change, Property: " + 
				evt.getPropertyName() + ", Old Value: " + evt.getOldValue() + " > New Value: " + evt.getNewValue());
		// Listeners run on the calling thread and finish before this method returns.
		propertyChangeSupport.firePropertyChange(evt);
	}
	
	protected void firePropertyChangeEvent(PropertyChangeEvent evt) {
		propertyChangeSupport.firePropertyChange(evt);
	}
	
	protected void firePropertyChangeEvent(String propertyName, Object oldValue, Object newValue) {
		// Logged at info level on every call, whereas the path variant logs only when debug was
		// enabled at class load.
		logger.info("Fire property change event: " + propertyName + ", " + oldValue + " > " + newValue);
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
	
}
