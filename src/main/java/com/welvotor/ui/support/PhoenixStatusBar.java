/*
 * Shows a fixed caption on the left and a connection-state text on the right of the application
 * status bar, both looked up through the shared message source. The right text follows four named
 * property events from the communication manager, registered in setCommunicationManager. Both
 * texts are looked up again when the system root preference node reports a change to the
 * "language" key. Plain and Message status messages also go to the right label, while progress,
 * clear, cancel and visibility calls are accepted and ignored.
 */
package com.welvotor.ui.support;

import com.welvotor.data.CommunicationManager;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.statusbar.StatusBar;
import org.springframework.richclient.core.Message;
import org.springframework.richclient.progress.ProgressMonitor;

/**
 * Custom status bar where required. This class must implement setters for ALL methods in the status bar interface even
 * if it does nothing because client code may require them for some purpose.
 */
public class PhoenixStatusBar implements StatusBar, PropertyChangeListener {
    /**
     * These are message keys, not displayed text; each is resolved through messageSource whenever
     * the right label is set.
     */
    private static final String NOT_CONNECTED = "StatusBar_ConnectionDiscover_Label";
    private static final String SYSTEM_CONNECTED = "StatusBar_ConnectionHardware_Label";
    private static final String FILE_CONNECTED = "StatusBar_ConnectionFile_Label";
    
    /**
     * Static, so the message service is fetched once when the class is initialized; the services
     * locator must already be able to supply it by then.
     */
    private static MessageSourceAccessor messageSource = (MessageSourceAccessor)ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
    private CommunicationManager communicationManager;
    private JLabel leftLabel = new JLabel(messageSource.getMessage("MenuItem_StatusBar"));
    private JLabel rightLabel = new JLabel(messageSource.getMessage(NOT_CONNECTED));
    
    public PhoenixStatusBar() {
        // Listens on the system root preferences node, not a user node, so a language switch
        // stored there relabels the bar.
        Preferences userPrefs = Preferences.systemRoot();
        
        userPrefs.addPreferenceChangeListener(new PreferenceChangeListener() {
            public void preferenceChange(PreferenceChangeEvent evt) {
                if (evt.getKey().equals("language")) {
                    leftLabel.setText(messageSource.getMessage("MenuItem_StatusBar"));
                    // Rebuilds the connection text from the manager's current state rather than
                    // from the last event, checking file before system; setCommunicationManager
                    // must have run before a language change arrives.
                    if (communicationManager.isFile())
                        rightLabel.setText(messageSource.getMessage(FILE_CONNECTED));
                    else if (communicationManager.isSystem())
                        rightLabel.setText(messageSource.getMessage(SYSTEM_CONNECTED));
                    else
                        rightLabel.setText(messageSource.getMessage(NOT_CONNECTED));
                }
            }
        });
    }
    
    /**
     * Subscribes only to the four event names handled in propertyChange.
     */
    public void setCommunicationManager(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
        communicationManager.addPropertyChangeListener("SYSTEM_CONNECTED", this);
        communicationManager.addPropertyChangeListener("SYSTEM_DISCONNECTED", this);
        communicationManager.addPropertyChangeListener("FILE_OPENED", this);
        communicationManager.addPropertyChangeListener("FILE_CLOSED", this);
    }
    
    /**
     * Each connect event shows its own text, and both the disconnect and close events fall back to
     * the not-connected text; any other name leaves the label unchanged.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String property = evt.getPropertyName();
        if ("SYSTEM_CONNECTED".equals(property))
            rightLabel.setText(messageSource.getMessage(SYSTEM_CONNECTED));
        else if ("SYSTEM_DISCONNECTED".equals(property))    
            rightLabel.setText(messageSource.getMessage(NOT_CONNECTED));
        else if ("FILE_OPENED".equals(property))
            rightLabel.setText(messageSource.getMessage(FILE_CONNECTED));
        else if ("FILE_CLOSED".equals(property))
            rightLabel.setText(messageSource.getMessage(NOT_CONNECTED));
    }

    public void clear() {
        // do nothing
    }

    /**
     * No progress monitor is offered, so callers get null.
     */
    public ProgressMonitor getProgressMonitor() {
        return null;
    }

    public void setCancelEnabled(boolean cancelEnabled) {
        // do nothing
    }

    public void setErrorMessage(String msg) {
        rightLabel.setText(msg);
    }

    /**
     * The Message renders itself into the right label, the same label that shows the connection
     * state, so the next connection event overwrites it.
     */
    public void setErrorMessage(Message msg) {
        msg.renderMessage(rightLabel);
    } 

    public void setMessage(String msg) {
        rightLabel.setText(msg);
    }

    public void setMessage(Message msg) {
        msg.renderMessage(rightLabel);
    }

    public void setVisible(boolean visible) {
        // do nothing
    }
    
    /**
     * Builds fresh labels on each call and stores them in the fields, so later connection and
     * language updates reach only the labels of the most recently returned panel. Both start with
     * the caption and the not-connected text, whatever the current connection state.
     */
    public JComponent getControl() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        leftLabel = new JLabel(messageSource.getMessage("MenuItem_StatusBar"));
        panel.add(leftLabel, BorderLayout.WEST);
        rightLabel = new JLabel(messageSource.getMessage(NOT_CONNECTED));
        panel.add(rightLabel, BorderLayout.EAST);
        // Three pixels of empty padding on every side.
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        return panel;    
    }
}
