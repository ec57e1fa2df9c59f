/*
 * Shows a status bar with a fixed left caption and a right label that reports whether the
 * application is connected to a system, has a file open, or neither. The right label follows
 * CommunicationManager property events, which setCommunicationManager registers. It is also
 * relabelled in the new language when the language key changes under the system root preferences.
 * Plain and Message texts sent through the StatusBar methods overwrite the same right label, while
 * the clear, cancel, visibility and progress calls have no effect.
 */
package com.welvotor.phoenix.application;

import com.welvotor.phoenix.data.CommunicationManager;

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

public class PhoenixStatusBar implements StatusBar, PropertyChangeListener {

	private static final String NOT_CONNECTED = "StatusBar_ConnectionDiscover_Label";
	private static final String SYSTEM_CONNECTED = "StatusBar_ConnectionHardware_Label";
	private static final String FILE_CONNECTED = "StatusBar_ConnectionFile_Label";

	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator
			.services().getService(MessageSourceAccessor.class);

	private CommunicationManager communicationManager;

	private JLabel leftLabel = new JLabel(messageSource
			.getMessage("MenuItem_StatusBar"));

	private JLabel rightLabel = new JLabel(messageSource
			.getMessage(NOT_CONNECTED));

	public PhoenixStatusBar() {
		// Listens on the system root node; only a change to its language key triggers relabelling.
		Preferences userPrefs = Preferences.systemRoot();
		userPrefs.addPreferenceChangeListener(new PreferenceChangeListener() {
			public void preferenceChange(PreferenceChangeEvent evt) {
				if (evt.getKey().equals("language")) {
					leftLabel.setText(messageSource
							.getMessage("MenuItem_StatusBar"));

					// communicationManager must be set before a language change arrives. An open
					// file takes priority over a system connection when both report true.
					if (communicationManager.isFile()) {
						rightLabel.setText(messageSource
								.getMessage(FILE_CONNECTED));
					} else if (communicationManager.isSystem()) {
						rightLabel.setText(messageSource
								.getMessage(SYSTEM_CONNECTED));
					} else {
						rightLabel.setText(messageSource
								.getMessage(NOT_CONNECTED));
					}
				}
			}
		});
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
		
		communicationManager.addPropertyChangeListener("SYSTEM_CONNECTED", this);
		communicationManager.addPropertyChangeListener("SYSTEM_DISCONNECTED", this);
		communicationManager.addPropertyChangeListener("FILE_OPENED", this);
		communicationManager.addPropertyChangeListener("FILE_CLOSED", this);
	}

	/**
	 * Maps each of the four registered event names to a state text. A disconnect and a file close
	 * both go back to the not-connected text, and any other name leaves the label unchanged.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		
		if("SYSTEM_CONNECTED".equals(property))
			rightLabel.setText(messageSource.getMessage(SYSTEM_CONNECTED));
		else if("SYSTEM_DISCONNECTED".equals(property))
			rightLabel.setText(messageSource.getMessage(NOT_CONNECTED));
		else if("FILE_OPENED".equals(property))
			rightLabel.setText(messageSource.getMessage(FILE_CONNECTED));
		else if("FILE_CLOSED".equals(property))
			rightLabel.setText(messageSource.getMessage(NOT_CONNECTED));
	}
	
	public void clear() {

	}

	public ProgressMonitor getProgressMonitor() {
		return null;
	}

	public void setCancelEnabled(boolean enabled) {
	}

	public void setErrorMessage(String message) {
		rightLabel.setText(message);
	}

	public void setErrorMessage(Message message) {
		message.renderMessage(rightLabel);
	}

	public void setMessage(String message) {
		rightLabel.setText(message);
	}

	public void setMessage(Message message) {
		message.renderMessage(rightLabel);
	}

	public void setVisible(boolean visible) {
	}

	/**
	 * Each call builds new labels and replaces the fields, so later updates reach only the most
	 * recently returned panel. Its right label starts at not-connected whatever the current state
	 * is.
	 */
	public JComponent getControl() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);

		leftLabel = new JLabel(messageSource.getMessage("MenuItem_StatusBar"));
		panel.add(leftLabel, BorderLayout.WEST);

		rightLabel = new JLabel(messageSource.getMessage(NOT_CONNECTED));
		panel.add(rightLabel, BorderLayout.EAST);

		panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		return panel;
	}
}
