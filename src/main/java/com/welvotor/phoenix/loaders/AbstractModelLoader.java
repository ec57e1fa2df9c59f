/*
 * Moves values between model objects and the data manager reached through a CommunicationManager.
 * Subclasses override fetchModel, saveModel, saveChangeModel or defaultModel, whose defaults throw
 * UnsupportedOperationException. Their implementations use the batch helpers, which turn an array
 * of DataAccessProperties into one data bunch plus one command bunch per call. load runs
 * fetchModel on the caller's thread or on a new thread that reports to a ModelLoaderListener. The
 * class also records the property change listeners it registers, so
 * removeAllPropertyChangeListeners can detach them later.
 */
package com.welvotor.phoenix.loaders;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.data.AbstractBunch;
import com.welvotor.phoenix.data.AbstractEntry;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.data.impl.CommandBunch;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.model.ChangeSupportModel;
import com.welvotor.phoenix.util.DefaultConfigurationHelper;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractModelLoader<T> {
	
	private static Log logger = LogFactory.getLog(AbstractModelLoader.class);
	private final static String COUNTRY_INFO_PATH = "/db/countryInfo/countryCode"; //$NON-NLS-1$
	
	/**
	 * getClass() is evaluated per instance, so the timing log lines name the concrete subclass
	 * rather than this base class.
	 */
	private final String className = this.getClass().getSimpleName();

	/**
	 * Runs one asynchronous load. A null listener means a load with no callbacks. If preLoadStart
	 * returns false, postLoadFailed is called and nothing is fetched. A TSDataAccessException also
	 * ends in postLoadFailed. Any other exception leaves run without any callback.
	 */
	private class ModelLoader implements Runnable {

		private T model;

		protected ModelLoaderListener loaderListener;
		
		public ModelLoader(ModelLoaderListener loaderListener, T modelObject) {
			this.loaderListener = loaderListener;
			this.model = modelObject;
		}

		public void run() {
			try {
				
				if (loaderListener != null && !loaderListener.preLoadStart()) {
					loaderListener.postLoadFailed();
				} else {
					long start = System.currentTimeMillis();
					fetchModel(model);
					if(logger.isInfoEnabled()) {
						logger.info(className + " fetchModel(T model) took " + (System.currentTimeMillis() - start) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					if (loaderListener != null)
						loaderListener.postLoadComplete();
				}
			} catch (TSDataAccessException dae) {
				logger.error("Failed to load model object: " + dae.getMessage(), dae); //$NON-NLS-1$
				if (loaderListener != null)
					loaderListener.postLoadFailed();
			}
		}

	}
	
	/**
	 * Keeps the path next to its listener, so removal can call the same path-specific or global
	 * overload that was used to register it. The path may be null.
	 */
	private class PropertyChangeListenerHolder {
		String path;
		PropertyChangeListener listener;
		
		public PropertyChangeListenerHolder(String path, PropertyChangeListener listener) {
			this.path = path;
			this.listener = listener;
		}
	}
	
	/**
	 * This field must be set and connected before getDataManager succeeds. getApplyableProperties
	 * calls isFile() on it directly.
	 */
	private CommunicationManager communicationManager;
	
	private List<PropertyChangeListenerHolder> propertyChangeListeners = 
		new ArrayList<PropertyChangeListenerHolder>();
	
	/**
	 * A null path registers the model for all changes instead of one path. If the manager is not
	 * connected, the exception is only logged, and neither the change mapping nor the holder is
	 * recorded.
	 */
	public final void addPropertyChangeListener(ChangeSupportModel model, String path, String property, DataAccessType<?> type){
		logger.debug("Adding property change listener for " + model.getClass().getName() + ": " + path + " > " + property); //$NON-NLS-1$ //$NON-NLS-2$
		try{
			if (path != null){
				getDataManager().addPropertyChangeListener(path, model);
			}
			else {
				getDataManager().addPropertyChangeListener(model);
			}
			model.addChangeMapping(path, property, type);
			propertyChangeListeners.add(new PropertyChangeListenerHolder(path, model));
		}
		catch (TSDataAccessException e){
			logger.error("Could not add property change listeners"); //$NON-NLS-1$
		}
	}
	
	/**
	 * The data manager is looked up again for each holder. If it throws part way through, the
	 * exception is swallowed, the list is not cleared and the child hook is not called, so a later
	 * call retries the remaining holders.
	 */
	public final void removeAllPropertyChangeListeners(){
		try {
			for (int i = 0; i < propertyChangeListeners.size(); i++){
				PropertyChangeListenerHolder l = propertyChangeListeners.get(i);
				logger.debug("Removing property change listener for " + l.listener.getClass().getName() + ": " + l.path); //$NON-NLS-1$ //$NON-NLS-2$
				if (l.path != null){
					getDataManager().removePropertyChangeListener(l.path, l.listener);
				}
				else {
					getDataManager().removePropertyChangeListener(l.listener);
				}
			}
			propertyChangeListeners.clear();
			removeChildPropertyChangeListeners();
		} catch (TSDataAccessException e) {
		}
	}
	
	/**
	 * Hook for subclasses to detach listeners they registered themselves. It runs only after every
	 * recorded listener was removed without error.
	 */
	protected void removeChildPropertyChangeListeners(){};
	
	protected void fetchModel(T modelObject) throws TSDataAccessException {
		throw new UnsupportedOperationException("fetchModel(T modelObject) is not implemented"); //$NON-NLS-1$
	}

	/**
	 * Returns at once. Each call starts its own thread, and the listener callbacks run on that
	 * thread, not the caller's.
	 */
	public final void load(ModelLoaderListener loaderListener, T modelObject) {
		(new Thread(new ModelLoader(loaderListener, modelObject))).start();
	}
	
	/**
	 * Runs on the calling thread, and any TSDataAccessException from fetchModel reaches the
	 * caller.
	 */
	public final void load(T modelObject) throws TSDataAccessException {
		long start = System.currentTimeMillis();
		fetchModel(modelObject);
		if(logger.isInfoEnabled()) {
			logger.info(className + " fetchModel(T model) took " + (System.currentTimeMillis() - start) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
	
	protected void saveChangeModel(ChangeSetProvider changeSetProvider) throws TSDataAccessException {
		throw new UnsupportedOperationException("saveChangeModel(ChangeSetProvider changeSetProvider) is not implemented"); //$NON-NLS-1$
	}
	
	protected void saveModel(T modelObject) throws TSDataAccessException {
		throw new UnsupportedOperationException("saveModel(T modelObject) is not implemented"); //$NON-NLS-1$
	}

	public final void save(ChangeSetProvider changeSetProvider) throws TSDataAccessException {
		saveChangeModel(changeSetProvider);
	}
	
	public final void save(T modelObject) throws TSDataAccessException {
		saveModel(modelObject);
	}
	
	public void defaultModel(T model) throws TSDataAccessException{
		throw new UnsupportedOperationException("defaultModel() is not implemented");		 //$NON-NLS-1$
	}
	
	/**
	 * Throws instead of returning null when no manager is set or it is disconnected, so every
	 * helper that reaches the data manager fails with TSDataAccessException.
	 */
	public DataManager getDataManager() throws TSDataAccessException {
		if (communicationManager == null || !communicationManager.isConnected()){
			throw new TSDataAccessException("Not connected to a system"); //$NON-NLS-1$
		} else {
			return communicationManager.getDataManager();
		}
	}
	
	public void setCommunicationManager(CommunicationManager communicationManager){
		this.communicationManager = communicationManager;
	}
	
	public CommunicationManager getCommunicationManager(){
		return communicationManager;
	}
	
	/**
	 * Filters the properties by load path, then puts each one into the command bunch
	 * (isLoadCommand) or the get bunch. The get runs first, then the commands, and only then is
	 * each entry's value copied onto the model, so a failed request leaves the model untouched.
	 * The running flag is reset in the finally block even on failure.
	 */
	protected void loadModelObject(DataAccessProperties[] accessProperties, Object model, Object... formatArgs) 
		throws TSDataAccessException{
		
		setRunning(true);
		try {
		Map<DataAccessProperties, AbstractEntry> applyableProperties = getApplyableProperties(true, accessProperties, formatArgs);
		
		DataBunch getBunch = new DataBunch();
		CommandBunch cmdBunch = new CommandBunch();
		
		for (DataAccessProperties accessProp: applyableProperties.keySet()){
			AbstractBunch bunch = accessProp.isLoadCommand() ? cmdBunch : getBunch;
			AbstractEntry entry = accessProp.createEntry(bunch, true, formatArgs);
			// Replacing the value of an existing key is not a structural change to a HashMap, so
			// this put inside the keySet loop does not throw ConcurrentModificationException.
			applyableProperties.put(accessProp, entry);
			bunch.add(entry);
		}
		
		try {
			// Empty bunches are skipped, so a file connection whose paths were all filtered out
			// sends no request.
			if (getBunch.hasEntries()){
				getDataManager().get(getBunch);
			}
			if (cmdBunch.hasEntries()){
				getDataManager().execute(cmdBunch);
			}
			
			for (DataAccessProperties accessProp: applyableProperties.keySet()){
				accessProp.setValueOnModel(model, applyableProperties.get(accessProp));
			}
		} catch (TSDataAccessException e){
			logger.error("Could not load model object: " + model.getClass().getSimpleName(), e); //$NON-NLS-1$
			throw e;
		}
		
		} finally {
			setRunning(false);
		}
	}
	
	/**
	 * Only properties whose load path is persistent, not read-only and defaultable get an entry.
	 * DefaultConfigurationHelper fills those entries from the system's country information, and
	 * they are then copied onto the model as in loadModelObject.
	 */
	protected void defaultModelObject(DataAccessProperties[] accessProperties, Object model, Object... formatArgs) 
		throws TSDataAccessException{
		
		setRunning(true);
		try {
		Map<DataAccessProperties, AbstractEntry> defaultableProperties = getDefaultableProperties(accessProperties, formatArgs);
		
		DataBunch bunch = new DataBunch();
		
		for (DataAccessProperties accessProp: defaultableProperties.keySet()){
			AbstractEntry entry = accessProp.createEntry(bunch, true, formatArgs);
			defaultableProperties.put(accessProp, entry);
			// The cast relies on createEntry returning a DataEntry when it is given a DataBunch.
			bunch.add((DataEntry) entry);
		}
		
		try {
			// The country code is read even when the bunch is empty, so a disconnected manager
			// still makes this method throw.
			String countryStr = getDataManager().get(COUNTRY_INFO_PATH);
			TSCountryInformation countryInfo = CountryInfoDataAccessType.instance().translateValueForModel(COUNTRY_INFO_PATH, countryStr);
			if (bunch.hasEntries()){
				DefaultConfigurationHelper.setDefaultsForBunch(countryInfo, bunch);
			}
			
			for (DataAccessProperties accessProp: defaultableProperties.keySet()){
				accessProp.setValueOnModel(model, defaultableProperties.get(accessProp));
			}
		}
		catch (TSDataAccessException e){
			logger.error("Could not default model object: " + model.getClass().getSimpleName(), e); //$NON-NLS-1$
			throw e;
		}
		
		} finally {
			setRunning(false);
		}
	}
	
	/**
	 * Uses save paths instead of load paths and copies each value from the model onto its entry
	 * before batching. isSaveExpandPath is passed through to the bunch. The set bunch is sent
	 * before the command bunch.
	 */
	protected void saveModelObject(DataAccessProperties[] accessProperties, Object model, Object... formatArgs) 
		throws TSDataAccessException{
		
		setRunning(true);
		try {
		Map<DataAccessProperties, AbstractEntry> applyableProperties = getApplyableProperties(false, accessProperties, formatArgs);
		
		DataBunch setBunch = new DataBunch();
		CommandBunch cmdBunch = new CommandBunch();
		
		for (DataAccessProperties accessProp: applyableProperties.keySet()){
			AbstractBunch bunch = accessProp.isSaveCommand() ? cmdBunch : setBunch;
			AbstractEntry entry = accessProp.createEntry(bunch, false, formatArgs);
			accessProp.setValueOnEntry(model, entry);
			bunch.add(entry, accessProp.isSaveExpandPath());
		}
		
		try {
			if (setBunch.hasEntries()){
				getDataManager().set(setBunch);
			}
			if (cmdBunch.hasEntries()){
				getDataManager().execute(cmdBunch);
			}
		} catch (TSDataAccessException e){
			logger.error("Could not save model object: " + model.getClass().getSimpleName(), e); //$NON-NLS-1$
			throw e;
		}
		} finally {
			setRunning(false);
		}
	}
	
	/**
	 * Writes only the fields listed in the change. Each field maps to a property through
	 * findDataAccessPropertyForField, and its value is taken from change.getModel(field). Fields
	 * with no matching property, including those dropped by the file filter, are skipped. Two
	 * fields that match one property each add their own entry.
	 */
	protected void saveChangeModel(DataAccessProperties[] accessProperties, ChangeModel change, Object... formatArgs) 
		throws TSDataAccessException{
		
		setRunning(true);
		try {
		Map<DataAccessProperties, AbstractEntry> applyableProperties = getApplyableProperties(false, accessProperties, formatArgs);
		
		DataBunch setBunch = new DataBunch();
		CommandBunch cmdBunch = new CommandBunch();
		
		for (String field: change.getFields()){
			DataAccessProperties accessProp = findDataAccessPropertyForField(applyableProperties.keySet(), field);
			if (accessProp != null){
				AbstractBunch bunch = accessProp.isSaveCommand() ? cmdBunch : setBunch;
				AbstractEntry entry = accessProp.createEntry(bunch, false, formatArgs);
				accessProp.setValueOnEntry(change.getModel(field), entry);
				bunch.add(entry, accessProp.isSaveExpandPath());
			}
		}
		
		try {
			if (setBunch.hasEntries()){
				getDataManager().set(setBunch);
			}
			if (cmdBunch.hasEntries()){
				getDataManager().execute(cmdBunch);
			}
		} catch (TSDataAccessException e){
			logger.error("Could not save model object: " + change.getModel().getClass().getSimpleName(), e); //$NON-NLS-1$
			throw e;
		}
		} finally {
			setRunning(false);
		}
	}

	/**
	 * Returns the first match, or null when none applies. The collection comes from a HashMap key
	 * set, so if more than one property applies to a field, which one wins is not fixed.
	 */
	private DataAccessProperties findDataAccessPropertyForField(Collection<DataAccessProperties> accessProperties, String setField) {
		for (DataAccessProperties prop: accessProperties){
			if (prop.appliesToField(setField))
				return prop;
		}
		return null;
	}

	/**
	 * On a file connection, only persistent paths are kept. For example, a path for which
	 * QueryUtil.isPersistentPath is false is logged and dropped. On a live connection every
	 * property is kept. The values start as null placeholders that the callers replace with
	 * entries.
	 */
	private Map<DataAccessProperties, AbstractEntry> getApplyableProperties(boolean isLoad, DataAccessProperties[] accessProperties, Object... formatArgs) {
		Map<DataAccessProperties, AbstractEntry> applyableProperties = new HashMap<DataAccessProperties, AbstractEntry>();
		boolean isFile = getCommunicationManager().isFile();
		
		for (DataAccessProperties accessProp: accessProperties){		
			String path = ""; //$NON-NLS-1$
			if (isLoad){
				path = accessProp.getLoadPath(formatArgs);
			}
			else {
				path = accessProp.getSavePath(formatArgs);
			}
			if (isFile){
				if (QueryUtil.isPersistentPath(path)){
					applyableProperties.put(accessProp, null);
				}
				else {
					logger.info("Will not query path for file: " + path); //$NON-NLS-1$
				}
			}
			else {
				applyableProperties.put(accessProp, null);
			}
		}
		
		return applyableProperties;
	}
	
	/**
	 * Uses load paths and ignores the connection type, so the same three QueryUtil checks apply to
	 * files and live systems.
	 */
	private Map<DataAccessProperties, AbstractEntry> getDefaultableProperties(DataAccessProperties[] accessProperties, Object... formatArgs) {
		Map<DataAccessProperties, AbstractEntry> defaultableProperties = new HashMap<DataAccessProperties, AbstractEntry>();
		
		for (DataAccessProperties accessProp: accessProperties){		
			String path = accessProp.getLoadPath(formatArgs);
			if (QueryUtil.isPersistentPath(path) && !QueryUtil.isReadOnlyPath(path) && QueryUtil.isDefaultablePath(path)){
				defaultableProperties.put(accessProp, null);
			}
			else {
				logger.info("Will not query path for file: " + path); //$NON-NLS-1$
			}
		}
		
		return defaultableProperties;
	}
	
	/**
	 * Set true at the start of each batch helper and false in its finally block. The accessors are
	 * synchronized because a load can run on its own thread.
	 */
	private boolean running = false;
	
	public synchronized boolean isRunning() {
		return running;
	}
	
	public synchronized void setRunning(boolean running) {
		this.running = running;
	}
}
