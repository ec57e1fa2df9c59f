/*
 * Creates the application's custom main window and hands it the communication manager injected
 * through the setter; the setter must be called before createApplicationWindow, otherwise the
 * window receives null.
 */
package com.welvotor.ui.support;

import com.welvotor.phoenix.application.PhoenixApplicationWindow;
import com.welvotor.data.CommunicationManager;

import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.ApplicationWindowFactory;

/**
 * A window factory which creates a custom application window
 */
public class PhoenixWindowFactory implements ApplicationWindowFactory {
    CommunicationManager communicationManager;
    
    public ApplicationWindow createApplicationWindow() {
        return new PhoenixApplicationWindow(communicationManager);
    }
    
    public void setCommunicationManager(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }
}
