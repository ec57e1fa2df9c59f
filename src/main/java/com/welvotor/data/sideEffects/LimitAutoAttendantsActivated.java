/*
 * Caps how many auto attendants can be active. When one is set to "1", it reads the active flags
 * under the dependant path and counts those equal to "1". If the count is above the connected
 * box's allowance, it writes "0" back to the entry that just changed. In system mode the box is
 * the system's connected box; otherwise it is the IP proxy. Read and write failures are only
 * logged.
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

public class LimitAutoAttendantsActivated extends SideEffect {
	
	private static Log logger = LogFactory.getLog(LimitAutoAttendantsActivated.class);

	/**
	 * Must be set before a revert is needed, because onChange calls it without a null check.
	 */
	private SideEffectManager sideEffectManager;

	@Override
	public String getDependantPath() {
		return "/db/autoAttendant/active";
	}
	
	public void setSideEffectManager(SideEffectManager aSideEffectManager) {
		sideEffectManager = aSideEffectManager;
	}
	
	@Override
	public void onChange(Map<String, Integer> aContext, String aValue) {
		if ("1".equals(aValue)) {
			try {
				ConfigurationDb configurationDb = getDataManager().getDb();
				Box connectedBox;
				if (getCommunicationManager().isSystem()) {
					connectedBox = configurationDb.getSystem().getConnectedBox();
				} else {
					connectedBox = configurationDb.getSystem().getIpConfig().getProxy();
				}
				int availableAutoAttendants = connectedBox.getAvailableAutoAttendants();
				int autoAttendantCount = 0;
				DataBunch bunch = new DataBunch(getDependantPath(), true);
				getDataManager().get(bunch);
				for (DataEntry entry : bunch.getEntries()) {
					if ("1".equals(entry.getValue())) {
						autoAttendantCount++;
					}
				}
				// The comparison is strictly greater: with 3 available, 3 active flags pass and a
				// fourth triggers the revert.
				if (autoAttendantCount > availableAutoAttendants) {
					DataEntry entry = new DataEntry(getDependantPath());
					entry.setContext(aContext);
					entry.setValue("0");
					// Side effects are off during the write so that setting "0" does not re-enter
					// side effects. They are turned back on even if set throws.
					sideEffectManager.disableSideEffects();
					try {
						logger.info("Trying to enable to many auto attendants disabling: " + entry.getPath());
						getDataManager().set(entry);
					} finally {
						sideEffectManager.enableSideEffects();
					}
				}
			} catch (TSDataAccessException e) {
				logger.error("Failed to check if auto attendant is allowed", e);
			}
		}
	}

}
