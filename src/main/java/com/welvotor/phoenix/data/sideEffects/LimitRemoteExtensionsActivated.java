/*
 * Keeps owner-enabled remote voicemail activations within each box's remote extension allowance.
 * onChange reacts only to owner-enabled values and counts the owner-enabled activation types under
 * the same box. When the count exceeds the allowance, it writes the value back with its owner flag
 * cleared. Unlike the local variant, a box that is not active only logs an error and leaves the
 * value as set.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.ActivationTypeDataAccessType;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.lext.ActivationType;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Limit the amount of remote extension activations
 * 
 */
public class LimitRemoteExtensionsActivated extends SideEffect<ActivationType> {
	private static Log logger = LogFactory.getLog(LimitRemoteExtensionsActivated.class);

	private SideEffectManager sideEffectManager;

	public LimitRemoteExtensionsActivated() {
		super(ActivationTypeDataAccessType.getInstance());
	}

	public String getDependantPath() {
		return "/db/remoteVM/box/activationType";
	}

	public void setSideEffectManager(SideEffectManager sideEffectManager) {
		this.sideEffectManager = sideEffectManager;
	}

	public void onChange(Map<String, Integer> context, ActivationType value) {
		if (value.isOwnerEnabled()) {

			try {
				// A missing box index in the context throws a NullPointerException on unboxing.
				int boxId = context.get("/db/remoteVM/box");

				TSProperties properties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
				TSBox box = properties.getActiveBox(boxId);

				// An unknown box has no allowance to check against.
				if (box == null) {
					logger.error("Failed to check if extension is allowed, no active box: " + boxId);
					return;
				}
				int maxCount = box.getRemoteExtensions();
				int activeCount = 0;

				DataEntry entry = new DataEntry(getDependantPath());
				// Restricts the read to this box's activation types.
				entry.setPathContext("/db/remoteVM/box", boxId);

				DataBunch bunch = new DataBunch();
				bunch.add(entry, true);
				getDataManager().get(bunch);

				for (DataEntry check : bunch.getEntries()) {
					ActivationType checkType = getValueFromString(check.getPath(), check.getValue());
					if (checkType.isOwnerEnabled()) {
						activeCount++;
					}

				}

				// With an allowance of 3, a fourth owner-enabled entry is reset and a third is
				// not.
				if (activeCount > maxCount) {
					value.setOwnerEnabled(false);

					DataEntry reset = new DataEntry(getDependantPath());
					reset.setContext(context);
					reset.setValue(getStringFromValue(reset.getPath(), value));

					// Side effects are suspended so the reset write does not trigger this handler
					// again. The finally block enables them again even if set throws, and the
					// manager must have been injected through the setter.
					sideEffectManager.disableSideEffects();
					logger.info("Trying to enable to many remote extensions disabling: " + reset.getPath());
					try {
						getDataManager().set(reset);
					} finally {
						sideEffectManager.enableSideEffects();
					}
				}
			} catch (TSDataAccessException e) {
				logger.error("Failed to check if extension is allowed", e);
			}

		}
	}

}
