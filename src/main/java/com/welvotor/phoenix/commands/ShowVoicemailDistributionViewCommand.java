/*
 * Narrows the system-aware view command so it is also available only when some box reports
 * voicemail distribution lists. Setting the communication manager subscribes connectionListener to
 * connect and disconnect events. On connect it moves the license listeners to the new data
 * manager. Those listeners re-run determineCapabilities and update visibility and enabled state
 * whenever the database refreshes, reloads or a box's applyKeyCommand changes.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShowVoicemailDistributionViewCommand extends ShowSystemAwareViewCommand {

	private final static Log logger = LogFactory.getLog(ShowVoicemailDistributionViewCommand.class);

	private final static MessageFormat VOICEMAIL_DISTROS = new MessageFormat("/db/platform/box[{0}]/availableVoiceMailDistributions");
	private final static MessageFormat APPLY_LICENSE_PATH = new MessageFormat("/db/feature/box[{0}]/applyKeyCommand");
	/**
	 * Data manager that currently holds the license listeners; null while disconnected, so the add
	 * and remove helpers do nothing.
	 */
	private DataManager dataManager = null;

	public ShowVoicemailDistributionViewCommand() {
		super();
	}

	/**
	 * Must be called before connect events arrive, because the connection listener is registered
	 * here.
	 */
	public void setCommunicationManager(CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		communicationManager.addPropertyChangeListener("SYSTEM_CONNECTED", connectionListener);
		communicationManager.addPropertyChangeListener("SYSTEM_DISCONNECTED", connectionListener);
	}

	protected boolean determineCapabilities() {
		// Both the parent's IP and VoIP requirements and a live connection are needed before any
		// box is read.
		if (super.determineCapabilities() && getCommunicationManager().isConnected()) {
			try {
				if (getCommunicationManager().isSystem()) {
					// On a system connection the clearATCache command runs before the distribution
					// counts are read.
					getCommunicationManager().getDataManager().execute("/db/System/clearATCache");
				}
				// available if any box has voicemail distribution lists
				Integer[] args = new Integer[1];
				// Boxes 1 to 4 are checked in order and the first value other than "0" returns
				// true at once; if every box reads "0", the method falls through to false.
				for (int ix = 1; ix < 5; ix++) {
					args[0] = ix;
					DataEntry entry = new DataEntry(VOICEMAIL_DISTROS.format(args));
					getCommunicationManager().getDataManager().get(entry);
					if (!"0".equals(entry.getValue())) {
						return true;
					}
				}
			} catch (TSDataAccessException exception) {
				// The error is logged and the method falls through to false.
				logger.error("Error checking number of voicemail distribution lists", exception);
			}
		}
		return false;
	}

	private void addApplyLicenseListeners() {
		if (dataManager != null) {
			dataManager.addPropertyChangeListener("DB_REFRESH", applyLicenseListener);
			dataManager.addPropertyChangeListener("DB_RELOAD", applyLicenseListener);
			// One listener per box path, with both bounds inclusive, plus the two database-wide
			// refresh and reload events.
			for (int i = Constants.MIN_BOX; i <= Constants.MAX_BOX; i++) {
				String path = APPLY_LICENSE_PATH.format(new Object[] { Integer.valueOf(i) });
				dataManager.addPropertyChangeListener(path, applyLicenseListener);
			}
		}
	}

	private void removeApplyLicenseListeners() {
		if (dataManager != null) {
			dataManager.removePropertyChangeListener("DB_REFRESH", applyLicenseListener);
			dataManager.removePropertyChangeListener("DB_RELOAD", applyLicenseListener);
			for (int i = Constants.MIN_BOX; i <= Constants.MAX_BOX; i++) {
				String path = APPLY_LICENSE_PATH.format(new Object[] { Integer.valueOf(i) });
				dataManager.removePropertyChangeListener(path, applyLicenseListener);
			}
		}
	}

	private final PropertyChangeListener connectionListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			String property = evt.getPropertyName();
			if ("SYSTEM_CONNECTED".equals(property)) {
				// Removing from the old data manager before switching prevents a previous
				// connection's manager from still driving this command.
				removeApplyLicenseListeners();
				dataManager = getCommunicationManager().getDataManager();
				addApplyLicenseListeners();
			}
			else if ("SYSTEM_DISCONNECTED".equals(property)) {
				removeApplyLicenseListeners();
				dataManager = null;
			}
		}
	};

	private final PropertyChangeListener applyLicenseListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			// determineCapabilities runs twice, once for visibility and once for enabled, so each
			// call reads the boxes again.
			ShowVoicemailDistributionViewCommand.this.setVisible(determineCapabilities());
			ShowVoicemailDistributionViewCommand.this.setEnabled(determineCapabilities());
		}
	};
}
