/*
 * Creates application windows that receive the CommunicationManager injected through
 * setCommunicationManager; it must be set before createApplicationWindow, otherwise each window
 * gets null.
 */
package com.welvotor.phoenix.application;

import com.welvotor.phoenix.data.CommunicationManager;

import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.ApplicationWindowFactory;

public class PhoenixWindowFactory implements ApplicationWindowFactory {

	CommunicationManager communicationManager;
	
	public ApplicationWindow createApplicationWindow() {
		return new PhoenixApplicationWindow(communicationManager);
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}	
}
