/*
 * Decides whether the voicemail distribution view command is visible and enabled by reading each
 * box's available voicemail distributions from the connected system. Once setCommunicationManager
 * has run, a connection listener keeps one set of listeners attached to whichever DataManager
 * belongs to the current connection. Those listeners re-run the capability check whenever the
 * database is refreshed or reloaded, or any box's apply-license path changes. The dataManager
 * field is the state these listeners share: it is set on connect, and cleared on disconnect.
 */
package com.welvotor.ui.commands;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.Constants;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataEntry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Show voicemail distribution list only if needed.
 * 
 */
public class ShowVoicemailDistributionViewCommand extends ShowSystemAwareViewCommand {
	private static final Log logger = LogFactory.getLog(ShowVoicemailDistributionViewCommand.class);
	
	/**
	 * {0} is a box number; determineCapabilities fills it with 1 through 4.
	 */
	private static final MessageFormat VOICEMAIL_DISTROS = new MessageFormat("/db/platform/box[{0}]/availableVoiceMailDistributions");
	
	/**
	 * Path for change monitoring of the "Apply Licensing" command.
	 */
	private static final MessageFormat APPLY_LICENSE_PATH = new MessageFormat("/db/feature/box[{0}]/applyKeyCommand");
	
	/**
	 * Holds the DataManager that currently carries the apply-license registrations. It is null
	 * while disconnected, and only connectionListener changes it.
	 */
	private DataManager dataManager = null;
		
	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		// Without these registrations the apply-license listeners are never attached, so the
		// command would not update after licensing changes.
		communicationManager.addPropertyChangeListener("SYSTEM_CONNECTED", connectionListener);
		communicationManager.addPropertyChangeListener("SYSTEM_DISCONNECTED", connectionListener);
	}

	@Override
	protected boolean determineCapabilities() {
		// When the parent check fails or there is no connection, the method returns false without
		// querying the system.
		if (super.determineCapabilities() && getCommunicationManager().isConnected()) {
			try {
				// Flush cache to make sure we get the current value.
				if (getCommunicationManager().isSystem()) {
					// The cache is cleared only for a system connection. Other connections read
					// whatever value is already held.
					getCommunicationManager().getDataManager().execute("/db/System/clearATCache");
				}
				
				Integer[] args = new Integer[1];
				// Checks boxes 1 to 4 and returns true at the first value other than "0". For
				// example, box 1 "0" and box 2 "3" give true after two reads. A null value also
				// counts as not "0".
				for (int ix=1; ix < 5; ix++ ) {
					args[0] = ix;
					DataEntry entry = new DataEntry(VOICEMAIL_DISTROS.format(args));
					getCommunicationManager().getDataManager().get(entry);
					
					// If at least one box has voicemail distributions available, enable the view.
					if (!"0".equals(entry.getValue())) {
						return true;
					}
				}
				// No box has voicemail distributions available.
				return false;
			} catch (TSDataAccessException e) {
				// A failed read is treated like having no distributions, so the command ends up
				// hidden and disabled.
				logger.error("Error checking number of voicemail distribution lists", e);
				return false;
			}
		}
		return false;
	}

	/**
	 * Subscribes to refresh, reload and the apply-license path of every box from MIN_BOX to
	 * MAX_BOX inclusive. Each path is built the same way as in removeApplyLicenseListeners, so the
	 * two methods pair up.
	 */
	private void addApplyLicenseListeners() {
		if (dataManager != null) {

			dataManager.addPropertyChangeListener("DB_REFRESH", applyLicenseListener);
			dataManager.addPropertyChangeListener("DB_RELOAD", applyLicenseListener);
			for (int i=Constants.MIN_BOX; i<=Constants.MAX_BOX; i++ ) {
				String path = APPLY_LICENSE_PATH.format(new Object[] {i});
				dataManager.addPropertyChangeListener(path, applyLicenseListener);
			}
		}
	}

	private void removeApplyLicenseListeners() {
		if (dataManager != null) {

			dataManager.removePropertyChangeListener("DB_REFRESH", applyLicenseListener);
			dataManager.removePropertyChangeListener("DB_RELOAD", applyLicenseListener);
			for (int i=Constants.MIN_BOX; i<=Constants.MAX_BOX; i++ ) {
				String path = APPLY_LICENSE_PATH.format(new Object[] {i});
				dataManager.removePropertyChangeListener(path, applyLicenseListener);
			}
		}
	}
	
	private final PropertyChangeListener connectionListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			String property = evt.getPropertyName();
			if ("SYSTEM_CONNECTED".equals(property)) {
				// Detaches from the previous DataManager first, so a repeated connect event does
				// not leave the listener attached twice or attached to a stale manager.
				removeApplyLicenseListeners();
				dataManager = getCommunicationManager().getDataManager();
				addApplyLicenseListeners();
			} else if ("SYSTEM_DISCONNECTED".equals(property)) {
				removeApplyLicenseListeners();
				// With the field null, add and remove do nothing until the next connect.
				dataManager = null;
			}
		}
	};

	/**
	 * Listen for changes that require a "Apply Licensing" command to be executed.
	 */
	private final PropertyChangeListener applyLicenseListener = new PropertyChangeListener() {
		
		// Each refresh, reload or apply-license change queries the system again and applies the
		// result to both visibility and enabled state.
		public void propertyChange(PropertyChangeEvent evt) {
			setVisible(determineCapabilities());
			setEnabled(determineCapabilities());
		}	
	};	
}
