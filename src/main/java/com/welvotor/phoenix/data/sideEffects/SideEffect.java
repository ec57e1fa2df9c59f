/*
 * Base class for listeners that react to one data path changing. registerWith subscribes to each
 * concrete path the dependant path resolves to. On an event, propertyChange converts the new
 * value, builds an index context from the property name and calls onChange, unless
 * setEnabled(false) was called. processResetActions reads each action's search path, gathers the
 * entries the actions return and writes them in one set. getDataManager needs
 * setCommunicationManager first.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.AbstractEntry;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class SideEffect<T> implements PropertyChangeListener {

	private static Log logger = LogFactory.getLog(SideEffect.class);
	private CommunicationManager communicationManager;
	private final DataAccessType<T> dataAccessType;
	private boolean enabled = true;
	
	public SideEffect(DataAccessType<T> dataAccessType) {
		this.dataAccessType = dataAccessType;
	}
	
	public abstract String getDependantPath();
	
	public abstract void onChange(Map<String, Integer> context, T value);
	
	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		if (enabled) {
			T obj = null;
			// With an access type the string value goes through translateValueForModel; without
			// one the raw value is cast unchecked, so a wrong type surfaces only where onChange
			// uses it.
			if (dataAccessType != null) {
				obj = getValueFromString(evt.getPropertyName(), (String) evt.getNewValue());
			} else {
				obj = (T) evt.getNewValue();
			}
			
			// Subclasses read indices from this map under path keys such as "/db/PSTN/box".
			Map<String, Integer> context = AbstractEntry.buildContext(evt.getPropertyName());
			onChange(context, obj);
		}
	}

	public T getValueFromString(String path, String value) {
		return dataAccessType.translateValueForModel(path, value);
	}
	
	public String getStringFromValue(String path, T value) {
		return dataAccessType.translateValueForDB(path, value);
	}
	
	public void registerWith(DataManager dataManager) {
		for (String resolvedPath : QueryUtil.resolvePath(getDependantPath())) {
			dataManager.addPropertyChangeListener(resolvedPath, this);
		}
	}
	
	/**
	 * Must resolve the same dependant path as registerWith to remove the same listeners.
	 */
	public void deRegisterWith(DataManager dataManager) {
		for (String resolvedPath : QueryUtil.resolvePath(getDependantPath())) {
			dataManager.removePropertyChangeListener(resolvedPath, this);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}
	
	public CommunicationManager getCommunicationManager() {
		return communicationManager;
	}
	
	public DataManager getDataManager() {
		return communicationManager.getDataManager();
	}
	
	/**
	 * All reads happen before the single write, so a failure on any action is logged and nothing
	 * collected so far is written.
	 */
	public void processResetActions(Map<String, Integer> context, ResetAction... resetActions) {
		try {
			DataBunch resetBunch = new DataBunch();
			for (ResetAction resetAction : resetActions) {
				String searchPath = resetAction.getSearchPath(context);
				DataBunch bunch = new DataBunch();
				bunch.add(new DataEntry(searchPath), true);
				
				getDataManager().get(bunch);
				
				for (DataEntry entry : bunch.getEntries()) {
					resetBunch.addAll(resetAction.processEntry(context, bunch, entry));
				}
			}
			// Skips the write when no action found a match.
			if (resetBunch.hasEntries()) {
				getDataManager().set(resetBunch);
			}
		} catch (TSDataAccessException e) {
			logger.error("Failed to process side effects for " + getClass().getSimpleName(), e);
		}
	}
}
