/*
 * Wires the configured side effects to the data layer. setCommunicationManager subscribes to
 * "SYSTEM_CONNECTED" and "FILE_OPENED", and each such event hands every side effect the
 * communication manager and registers it on the current data manager. setSideEffects must be
 * called before an event arrives.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class SideEffectManager implements PropertyChangeListener {

	private CommunicationManager communicationManager;
	private List<SideEffect<?>> sideEffects;
	
	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
		communicationManager.addPropertyChangeListener("SYSTEM_CONNECTED", this);
		communicationManager.addPropertyChangeListener("FILE_OPENED", this);
	}
	
	public void setSideEffects(List<SideEffect<?>> sideEffects) {
		this.sideEffects = sideEffects;
	}
	
	private void registerSideEffects(DataManager dataManager) {
		for (SideEffect<?> sideEffect : sideEffects) {
			// Set before registering, because a change reaching the side effect calls
			// getDataManager, which reads this manager.
			sideEffect.setCommunicationManager(communicationManager);
			sideEffect.registerWith(dataManager);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		if ("SYSTEM_CONNECTED".equals(property)) {
			registerSideEffects(communicationManager.getDataManager());
		} else if ("FILE_OPENED".equals(property)) {
			// Each event registers again; nothing here deregisters from a previous data manager.
			registerSideEffects(communicationManager.getDataManager());
		} 
	}
	
	/**
	 * Only flips each side effect's flag; listeners stay registered and just ignore events.
	 */
	public void disableSideEffects() {
		for (SideEffect<?> sideEffect : sideEffects) {
			sideEffect.setEnabled(false);
		}
	}
	
	public void enableSideEffects() {
		for (SideEffect<?> sideEffect : sideEffects) {
			sideEffect.setEnabled(true);
		}
	}

}
