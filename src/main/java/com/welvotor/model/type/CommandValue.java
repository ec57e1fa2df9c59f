/*
 * Binds one stored string, at a path resolved through the Context, to a typed value; subclasses
 * convert with parseModelValue and buildDbValue. getValue fetches through the DataManager, caches
 * the parsed value for VOLATILE_CACHE_TIME milliseconds and subscribes to notifications for the
 * path. Notifications clear the cache and are re-fired, parsed, under propertyName on the
 * WeakChangeSupport when one was given.
 */
package com.welvotor.model.type;

import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.model.Context;
import com.welvotor.model.WeakChangeSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class CommandValue<T> implements ValueHolder<T>,
		PropertyChangeListener {

	/**
	 * When getting a value, how long after a successful request do we consider keeping the value in volatile memory. 
	 */
	private static final long VOLATILE_CACHE_TIME = 500;
	
	/**
	 * Kept so setContext can resolve it again against a new context.
	 */
	private final String unresolvedPath;
	private final WeakChangeSupport changeSupport;
	private final String propertyName;
	private DataManager dataManager;

	private String resolvedPath;

	private boolean ignorePropertyChange = false;

	private T cachedValue;
	private long cacheVolatileUntil = 0;

	public CommandValue(Context context, String path) {
		this.resolvedPath = context.applyContext(path);
		this.dataManager = context.getDataManager();
		unresolvedPath = path;
		changeSupport = null;
		propertyName = null;
	}

	public CommandValue(Context context, String path,
			WeakChangeSupport changeSupport, String propertyName) {
		this.resolvedPath = context.applyContext(path);
		this.dataManager = context.getDataManager();
		unresolvedPath = path;
		this.changeSupport = changeSupport;
		this.propertyName = propertyName;
	}

	public abstract T parseModelValue(String dbValue);

	public abstract String buildDbValue(T modelValue);

	@Override
	public void setContext(Context context) {
		// Unsubscribes from the old path while getDataManager still returns the old manager, then
		// switches manager, drops the cache and subscribes on the new path; unlike the
		// constructors, this subscribes at once.
		String oldPath = resolvedPath;
		resolvedPath = context.applyContext(unresolvedPath);
		getDataManager().removePropertyChangeListener(oldPath, this);
		dataManager = context.getDataManager();
		clearCachedVolatileValue();
		String newPath = resolvedPath;
		getDataManager().removePropertyChangeListener(newPath, this);
		getDataManager().addPropertyChangeListener(newPath, this);
	}

	@Override
	public void forceSetValue() {
		// TODO: Should probably implement this
	}

	protected void setCachedVolatileValue(T value) {
		cachedValue = value;
		cacheVolatileUntil = System.currentTimeMillis() + VOLATILE_CACHE_TIME;
	}
	
	/**
	 * A null cached value never counts, so a null parse result refetches every time. Example:
	 * cached at 1000 ms, the value serves reads until 1499, and a read at 1500 refetches.
	 */
	protected boolean hasCachedVolatileValue() {
		return cachedValue != null && System.currentTimeMillis() < cacheVolatileUntil;
	}
	
	protected T getCachedVolatileValue() {
		return cachedValue;
	}
	
	protected void clearCachedVolatileValue() {
		// Only the expiry is reset; the stale value stays, but hasCachedVolatileValue now reports
		// false.
		cacheVolatileUntil = 0;
	}
	
	@Override
	public T getValue() {
		T value;
		if (hasCachedVolatileValue()) {
			value = getCachedVolatileValue();
		} else {
			CommandEntry entry = new CommandEntry(resolvedPath);
			try {
				getDataManager().execute(entry);
			} catch (TSDataAccessException e) {
				throw new ValueHolderRuntimeError("Could not get value", e);
			}
	
			value = parseModelValue(entry.getResponse());
			setCachedVolatileValue(value);
			// Removing before adding keeps repeated fetches from stacking registrations for the
			// path, provided removal matches this holder.
			getDataManager().removePropertyChangeListener(resolvedPath, this);
			getDataManager().addPropertyChangeListener(resolvedPath, this);
		}
		return value;
	}

	@Override
	public void setValue(T value) {
		CommandEntry entry = new CommandEntry(resolvedPath);
		String str = buildDbValue(value);
		entry.setValue(str);

		// The flag drops any notification that comes back while execute runs; finally resets it
		// even when the write fails.
		try {
			// This suppresses the db notification, we assume it will update so
			// we assume oldValue == newValue
			ignorePropertyChange = true;
			getDataManager().execute(entry);
		} catch (TSDataAccessException e) {
			// TODO this could be better
			throw new ValueHolderRuntimeError("Could not set value", e);
		} finally {
			ignorePropertyChange = false;
		}
		// The next read goes back to the data manager, and listeners get the written value with a
		// null old value.
		clearCachedVolatileValue();

		// Why are we forwarding here? This may cause duplicate
		// change events.
		forwardPropertyChangeEvent(null, value);
	}

	@Override
	public void defaultValue() {
		// TODO: Should probably implement this
	}

	@Override
	public void reloadValue() {
		clearCachedVolatileValue();
		T newValue = getValue();
		forwardPropertyChangeEvent(null, newValue);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (!ignorePropertyChange) {
			// Values arrive as stored strings; nulls are passed on unparsed. For CommandBoolean,
			// "0" to "1" is forwarded as false to true.
			String oldValue = (String) evt.getOldValue();
			String newValue = (String) evt.getNewValue();

			clearCachedVolatileValue();
			
			Object oldObj = (oldValue == null) ? null : parseModelValue(oldValue);
			Object newObj = (newValue == null) ? null : parseModelValue(newValue);

			forwardPropertyChangeEvent(oldObj, newObj);
		}
	}

	private void forwardPropertyChangeEvent(Object oldValue, Object newValue) {
		// With the two-argument constructor there is no change support, so changes are not
		// forwarded.
		if (changeSupport != null) {
			changeSupport.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	public DataManager getDataManager() {
		return dataManager;
	}
}
