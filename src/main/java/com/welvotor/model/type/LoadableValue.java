/*
 * Holds one typed value stored at a data-manager path, which is resolved through a Context. It
 * converts between the stored string and the model type through the two abstract methods.
 * Non-volatile values stay cached until a change, a reload or a write replaces them. Volatile
 * values are reused only for a short window. Once read or written, the holder listens for changes
 * on its path and passes them on to the optional change support as model-typed events.
 */
package com.welvotor.model.type;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.defaults.DefaultConfigurationHelper;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;
import com.welvotor.model.Context;
import com.welvotor.model.WeakChangeSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Value wrapper for lazy-loaded data manager values. Volatile paths are only cached briefly.
 */
public abstract class LoadableValue<T> implements ValueHolder<T>, PropertyChangeListener {
	
	/**
	 * Milliseconds a volatile value is reused; read at t=1000 it is served until t=1499 and
	 * fetched again at t=1500, because the check uses a strict less-than.
	 */
	private static final long VOLATILE_CACHE_TIME=500;
	
	private final boolean isVolatile;
	private final WeakChangeSupport changeSupport;
	private final String propertyName;
	private DataManager dataManager;
	private String resolvedPath;
	
	/**
	 * Set only while this holder writes, so that a change event the manager fires during its own
	 * write is skipped.
	 */
	private boolean ignorePropertyChange=false;
	
	/**
	 * True only for a loaded non-volatile value; volatile values rely on cacheVolatileUntil
	 * instead.
	 */
	private boolean loaded=false;
	private T cachedValue;
	
	private long cacheVolatileUntil=0;
	
	public abstract T parseModelValue(String value);
	
	public abstract String buildDbValue(T value);
	
	public LoadableValue(Context context, String path) {
		this.resolvedPath=context.applyContext(path);
		this.dataManager=context.getDataManager();
		// Volatility is decided from the path as given, before any context is applied.
		isVolatile=QueryUtil.isVolatilePath(path);
		changeSupport=null;
		propertyName=null;
	}
	
	public LoadableValue(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
		this.resolvedPath=context.applyContext(path);
		this.dataManager=context.getDataManager();
		isVolatile=QueryUtil.isVolatilePath(path);
		this.changeSupport=changeSupport;
		this.propertyName=propertyName;
	}
	
	@Override
	public void setContext(Context context) {
		String oldPath=resolvedPath;
		DataManager oldManager=dataManager;
		// Loading first keeps a non-volatile value cached across the switch, so getValue later
		// returns it and forceSetValue can write it under the new path.
		if(!isVolatile()) getValue();
		resolvedPath=context.applyContext(resolvedPath);
		dataManager=context.getDataManager();
		// A volatile value read under the old context must not be served for the new path.
		clearCachedVolatileValue();
		// The listener moves from the old manager and path to the new ones; removing before adding
		// keeps repeated calls from stacking registrations.
		oldManager.removePropertyChangeListener(oldPath, this);
		String newPath=resolvedPath;
		getDataManager().removePropertyChangeListener(newPath, this);
		getDataManager().addPropertyChangeListener(newPath, this);
	}
	
	@Override
	public void forceSetValue() {
		// Does nothing unless a non-volatile value has been loaded or set; volatile holders never
		// set loaded.
		if(hasCachedValue()){
			DataEntry entry=new DataEntry(resolvedPath);
			String str=buildDbValue(getCachedValue());
			entry.setValue(str);
			try {
				ignorePropertyChange=true;
				getDataManager().set(entry);
			} catch (TSDataAccessException e) {
				throw new ValueHolderRuntimeError("Could not force set value",e);
			}finally{
				ignorePropertyChange=false;
			}
		}
	}
	
	protected void setCachedValue(T value) {
		this.cachedValue=value;
		loaded=true;
	}
	
	protected boolean hasCachedValue() {
		return loaded;
	}
	
	protected T getCachedValue() {
		return this.cachedValue;
	}

	protected void clearCachedValue() {
		loaded=false;
		cachedValue=null;
	}
	
	protected void setCachedVolatileValue(T value){
		this.cachedValue=value;
		// Leaves loaded false so getValue skips the permanent cache and falls through to the
		// expiry check.
		loaded=false;
		cacheVolatileUntil=System.currentTimeMillis()+VOLATILE_CACHE_TIME;
	}
	
	protected boolean hasCachedVolatileValue(){
		return System.currentTimeMillis()<cacheVolatileUntil;
	}
	
	protected T getCachedVolatileValue(){
		return this.cachedValue;
	}
	
	protected void clearCachedVolatileValue(){
		cacheVolatileUntil=0;
	}
	
	protected  boolean isVolatile(){
		return isVolatile;
	}
	
	@Override
	public T getValue() {
		T value;
		if(hasCachedValue()){
			value=getCachedValue();
		}else if(hasCachedVolatileValue()){
			value=getCachedVolatileValue();
		}else{
			DataEntry entry=new DataEntry(resolvedPath);
			try {
				getDataManager().get(entry);
				value=parseModelValue(entry.getValue());
			} catch (TSDataAccessException e) {
				value=null;
				throw new ValueHolderRuntimeError("Could not get value", e);
			}
			if(!isVolatile()){
				setCachedValue(value);
			}else{
				setCachedVolatileValue(value);
			}
			// Registration happens only after a real fetch, so a holder that is never read does
			// not listen.
			getDataManager().removePropertyChangeListener(resolvedPath, this);
			getDataManager().addPropertyChangeListener(resolvedPath, this);
		}
		return value;
	}


	@Override
	public void setValue(T value) {
		// For volatile holders this may be the last value cached in the time window, not the
		// current stored one.
		T oldValue=getCachedValue();
		// A volatile write only expires the time window, so the next read goes back to the
		// manager.
		if(!isVolatile()){
			setCachedValue(value);
		}else{
			clearCachedVolatileValue();
		}
		DataEntry entry=new DataEntry(resolvedPath);
		String str=buildDbValue(value);
		entry.setValue(str);
		try {
			ignorePropertyChange=true;
			getDataManager().set(entry);
		} catch (TSDataAccessException e) {
			throw new ValueHolderRuntimeError("Could not set value",e);
		}finally{
			ignorePropertyChange=false;
		}
		getDataManager().removePropertyChangeListener(resolvedPath, this);
		getDataManager().addPropertyChangeListener(resolvedPath, this);
		forwardPropertyChangeEvent(oldValue, value);
	}
	
	public T getDefaultValue(){
		// Defaults come from the country code of the manager's database and are filled into a
		// fresh entry, which is then parsed.
		if(QueryUtil.isDefaultablePath(resolvedPath)) {
			DataEntry entry=new DataEntry(resolvedPath);
			
			try {
				TSCountryInformation countryInfo = dataManager.getDb().getCountryInfo().getCountryCode();
				DefaultConfigurationHelper.setDefaultsForEntry(countryInfo, entry);
			} catch (TSDataAccessException e) {
				throw new ValueHolderRuntimeError("Cannot default path: " + resolvedPath,e);
			}
			return parseModelValue(entry.getValue());
		}else{
			throw new ValueHolderRuntimeError("Cannot default path: " + resolvedPath);
		}
	}

	@Override
	public void defaultValue() {
		// Non-defaultable paths are silently left alone here, unlike getDefaultValue, which throws
		// for them.
		if(QueryUtil.isDefaultablePath(resolvedPath)){
			setValue(getDefaultValue());
		}
	}
	
	@Override
	public void reloadValue(){
		T oldValue=null;
		if(hasCachedValue()){
			oldValue=getCachedValue();
		}else if(hasCachedVolatileValue()){
			oldValue=getCachedVolatileValue();
		}
		// Both caches are reset so that getValue always fetches. The old value is taken from
		// whichever cache was valid, else null.
		loaded=false;
		cacheVolatileUntil=0;
		T newValue=getValue();
		forwardPropertyChangeEvent(oldValue, newValue);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(ignorePropertyChange) return;
		String oldValue=(String)evt.getOldValue();
		String newValue=(String)evt.getNewValue();
		if(!isVolatile()){
			// parseModelValue receives newValue even when it is null, so implementations must
			// accept null.
			setCachedValue(parseModelValue(newValue));
		}else{
			clearCachedVolatileValue();
		}
		// The raw strings are parsed separately for the event, with null kept as null.
		Object oldObj=(oldValue==null)?null:parseModelValue(oldValue);
		Object newObj=(newValue==null)?null:parseModelValue(newValue);
		forwardPropertyChangeEvent(oldObj, newObj);
	}

	private void forwardPropertyChangeEvent(Object oldObj, Object newObj) {
		if(changeSupport!=null){
			changeSupport.firePropertyChange(propertyName, oldObj, newObj);
		}
	}
	
	public DataManager getDataManager() {
		return dataManager;
	}

}
