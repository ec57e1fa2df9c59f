/*
 * Keeps the number of active voicemail distribution list entries within the allowance of the
 * connected box. When an active flag is set true, onChange resolves the box id, reads the
 * allowance and every active flag, and writes false back at the changed entry if too many are
 * active. Side effects are suspended around that write.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Limit the amount of voicemail broadcasts activated
 * 
 */
public class LimitVoiceMailBroadcastActivated extends SideEffect<Boolean> {
	private static Log logger = LogFactory.getLog(LimitVoiceMailBroadcastActivated.class);

	private SideEffectManager sideEffectManager;

	public LimitVoiceMailBroadcastActivated() {
		super(DataAccessType.BOOLEAN);
	}

	public String getDependantPath() {
		return "/db/voiceMailDistributionList/entry/active";
	}

	public void setSideEffectManager(SideEffectManager sideEffectManager) {
		this.sideEffectManager = sideEffectManager;
	}

	public void onChange(Map<String, Integer> context, Boolean value) {
		// A null value throws on unboxing. A false value needs no check.
		if (value) {

			try {
				// Count the number of existing voicemail broadcasts
				TSProperties properties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
				String boxString;

				// See if client or system
				if (getCommunicationManager().isSystem()) {
					// connectedBox is read on a system and the proxy setting otherwise. Both are
					// parsed as UNIT_ followed by a number, so UNIT_2 gives box 2.
					boxString = getDataManager().get("/db/System/connectedBox");
				} else {
					boxString = getDataManager().get("/db/System/ipConfig/proxy");
				}

				int boxId = Integer.parseInt(boxString.replace("UNIT_", ""));
				TSBox box = properties.getActiveBox(boxId);
				int maxCount = box.getAvailableVoiceMailDistributions();
				int activeCount = 0;

				DataBunch bunch = new DataBunch(getDependantPath(), true);
				getDataManager().get(bunch);

				for (DataEntry check : bunch.getEntries()) {
					Boolean active = getValueFromString(check.getPath(), check.getValue());
					if (active) {
						activeCount++;
					}

				}

				// The test is strictly greater: with an allowance of 5, six true flags reset this
				// entry.
				if (activeCount > maxCount) {
					DataEntry reset = new DataEntry(getDependantPath());
					reset.setContext(context);
					reset.setValue(getStringFromValue(reset.getPath(), false));

					// Side effects are suspended so writing false does not re-enter this handler.
					// The finally block enables them again even if set throws.
					sideEffectManager.disableSideEffects();
					logger.info("Trying to enable to many voicemail broadcasts disabling: " + reset.getPath());
					try {
						getDataManager().set(reset);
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
