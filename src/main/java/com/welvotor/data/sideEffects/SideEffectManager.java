/*
 * Connects the configured side effects to the data manager whenever the system connects or a file
 * is opened. It gives the data manager a reference to itself, then hands each side effect the
 * communication manager and registers it as a listener. It can also turn every side effect on or
 * off together, through the flag each one checks before acting.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class SideEffectManager implements PropertyChangeListener {

	private CommunicationManager communicationManager;
	private List<SideEffect> sideEffects;
	
	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
		// Listening starts here, so setSideEffects must already have been called before either
		// event fires.
		communicationManager.addPropertyChangeListener("SYSTEM_CONNECTED", this);
		communicationManager.addPropertyChangeListener("FILE_OPENED", this);
	}
	
	public void setSideEffects(List<SideEffect> sideEffects) {
		this.sideEffects = sideEffects;
	}
	
	private void registerSideEffects(DataManager dataManager) {
		dataManager.setSideEffectManager(this);
		
		for (SideEffect sideEffect : sideEffects) {
			sideEffect.setCommunicationManager(communicationManager);
			sideEffect.registerWith(dataManager);
		}
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		if ("SYSTEM_CONNECTED".equals(property)) {
			registerSideEffects(communicationManager.getDataManager());
		}
		else if ("FILE_OPENED".equals(property)) {
			registerSideEffects(communicationManager.getDataManager());
		}
	}
	
	public void disableSideEffects() {
		for (SideEffect sideEffect : sideEffects) {
			sideEffect.setEnabled(false);
		}
	}
	public void enableSideEffects() {
		for (SideEffect sideEffect : sideEffects) {
			sideEffect.setEnabled(true);
		}
	}
}
