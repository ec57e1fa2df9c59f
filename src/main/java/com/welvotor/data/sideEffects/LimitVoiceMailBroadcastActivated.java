/*
 * Limits how many voicemail distribution list entries can be active. When an entry's flag becomes
 * "1", it counts the flags under the dependant path that are "1". If that count exceeds the
 * connected box's available distributions, it writes "0" to the changed entry. The box is the
 * connected box in system mode and the IP proxy otherwise. Access failures are only logged.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LimitVoiceMailBroadcastActivated extends SideEffect {
	
	private static Log logger = LogFactory.getLog(LimitVoiceMailBroadcastActivated.class);

	/**
	 * Set through the setter, and needed only when a revert is written.
	 */
	private SideEffectManager sideEffectManager;

	@Override
	public String getDependantPath() {
		return "/db/voiceMailDistributionList/entry/active";
	}
	
	public void setSideEffectManager(SideEffectManager aSideEffectManager) {
		sideEffectManager = aSideEffectManager;
	}
	
	@Override
	public void onChange(Map<String, Integer> aContext, String aValue) {
		if ("1".equals(aValue)) {
			try {
				ConfigurationDb db = getDataManager().getDb();
				Box connectedBox;
				// The source of the limit depends on the connection mode that the communication
				// manager reports.
				if (getCommunicationManager().isSystem()) {
					connectedBox = db.getSystem().getConnectedBox();
				} else {
					connectedBox = db.getSystem().getIpConfig().getProxy();
				}
				int availableVoiceMailDistributions = connectedBox.getAvailableVoiceMailDistributions();
				int voiceMailBroadcastCount = 0;
				DataBunch bunch = new DataBunch(getDependantPath(), true);
				getDataManager().get(bunch);
				for (DataEntry entry : bunch.getEntries()) {
					if ("1".equals(entry.getValue())) {
						voiceMailBroadcastCount++;
					}
				}
				// For example, with 5 available, 6 active flags cause a revert and 5 do not.
				if (voiceMailBroadcastCount > availableVoiceMailDistributions) {
					DataEntry entry = new DataEntry(getDependantPath());
					entry.setContext(aContext);
					entry.setValue("0");
					// Side effects are suppressed for the revert and are re-enabled even if set
					// throws.
					sideEffectManager.disableSideEffects();
					try {
						logger.info("Trying to enable to many voicemail broadcasts disabling: " + entry.getPath());
						getDataManager().set(entry);
					} finally {
						sideEffectManager.enableSideEffects();
					}
				}
			} catch (TSDataAccessException e) {
				logger.error("Failed to check if voicemail broadcast is allowed", e);
			}
		}
	}

}
