package com.welvotor.data.sideEffects;

import com.welvotor.data.AbstractEntry;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * UI side changes to the tree required when other nodes are edited. 
 *
 */
public abstract class SideEffect implements PropertyChangeListener {
	
	private static Log logger = LogFactory.getLog(SideEffect.class);
	
	private CommunicationManager communicationManager;
	private boolean enabled = true;

	/**
	 * The path that we're observing
	 * 
	 * @return The dependency path
	 */
	public abstract String getDependantPath();
	
	/**
	 * The action to be performed
	 * 
	 * @param context The parsed path context
	 * @param value The updated value
	 */
	public abstract void onChange(Map<String, Integer> context, String value);
	
	/**
	 * Implementation of {@link PropertyChangeListener#propertyChange(PropertyChangeEvent)}
	 * 
	 * Calls the {@link #onChange(Map, String)} implemented by subclasses
	 */
	public final void propertyChange(PropertyChangeEvent evt) {
		// When disabled, events are dropped rather than queued, so changes made meanwhile never
		// fire this side effect.
		if (enabled) {
			String value = (String)evt.getNewValue();
			// Builds the index map from the concrete property path, for example "/db/PSTN" mapped
			// to the PSTN position.
			Map<String, Integer> context = AbstractEntry.buildContext(evt.getPropertyName());
			onChange(context, value);
		}
	}
	
	/**
	 * Register ourselves as a listener on the given data manager for the resolved dependant paths
	 * 
	 * @param dataManager The data manager to register with
	 */
	public void registerWith(DataManager dataManager) {
		// One listener is added per path the wildcard expands to. Registering twice would add this
		// listener twice unless the data manager ignores duplicates.
		for (String resolvedPath : QueryUtil.resolvePath(getDependantPath())) {
			dataManager.addPropertyChangeListener(resolvedPath, this);
		}
	}
	
	/**
	 * Remove ourselves as a listener from the given data manager for the resolved dependant paths
	 * 
	 * @param dataManager The data manager to de-register with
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
		// Throws a NullPointerException until setCommunicationManager has been called.
		return communicationManager.getDataManager();
	}
	
	/**
	 * All matches from every action are written in one set call, and the write is skipped when
	 * nothing matched. A read failure abandons every action, and only a log entry is left.
	 */
	public void processResetActions(Map<String, Integer> context, ResetAction ... resetActions) {
		try {
			DataBunch resetBunch = new DataBunch();
			for (ResetAction action : resetActions) {
				String searchPath = action.getSearchPath(context);
				DataBunch bunch = new DataBunch();
				// The search path is queried with the same true flag used elsewhere, and the
				// results come back in the same bunch.
				bunch.add(new DataEntry(searchPath), true);
				getDataManager().get(bunch);

				for (DataEntry entry : bunch.getEntries()) {
					resetBunch.addAll(action.processEntry(context, bunch, entry));
				}
			}
			if (resetBunch.hasEntries()) {
				getDataManager().set(resetBunch);
			}
		}
		catch (TSDataAccessException e) {
			logger.error("Failed to process side effects for " + getClass().getSimpleName(), e);
		}
	}
}
