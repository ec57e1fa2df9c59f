/*
 * Keeps owner-enabled local voicemail activations within each box's extension allowance. When an
 * owner-enabled value arrives, onChange counts the owner-enabled activation types under the same
 * box. If there are too many, or the box is not active, it writes the value back with the owner
 * flag cleared while side effects are suspended.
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
 * Limit the amount of local extension activations
 * 
 */
public class LimitLocalExtensionsActivated extends SideEffect<ActivationType> {
	private static Log logger = LogFactory.getLog(LimitLocalExtensionsActivated.class);

	private SideEffectManager sideEffectManager;

	public LimitLocalExtensionsActivated() {
		super(ActivationTypeDataAccessType.getInstance());
	}

	public String getDependantPath() {
		return "/db/localVM/box/activationType";
	}

	public void setSideEffectManager(SideEffectManager sideEffectManager) {
		this.sideEffectManager = sideEffectManager;
	}


	public void onChange(Map<String, Integer> context, ActivationType value) {
		if (value.isOwnerEnabled()) {

			try {
				// The context must hold the box index. A missing key throws a NullPointerException
				// on unboxing.
				int boxId = context.get("/db/localVM/box");

				TSProperties properties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
				TSBox box = properties.getActiveBox(boxId);

				boolean deactivate = false;
				if (box != null) {

					int analogExt = box.getExtensions();
					int ipExt = box.getIpExtensions();

					// Analog and IP counts add up: 8 analog plus 4 IP allows 12, so a thirteenth
					// owner-enabled entry is reset.
					int maxCount = analogExt + ipExt;
					int activeCount = 0;

					DataEntry entry = new DataEntry(getDependantPath());
					// Restricts the read to activation types of this box only.
					entry.setPathContext("/db/localVM/box", boxId);

					DataBunch bunch = new DataBunch();
					bunch.add(entry, true);
					getDataManager().get(bunch);

					for (DataEntry check : bunch.getEntries()) {
						ActivationType checkType = getValueFromString(check.getPath(), check.getValue());
						if (checkType.isOwnerEnabled()) {
							activeCount++;
						}

					}

					deactivate = activeCount > maxCount;

				} else {
					// A box that is not active allows no activation, so the change is undone.
					deactivate = true;
				}

				if (deactivate) {
					// The received value is changed in place with its owner flag cleared and is
					// then written back.
					value.setOwnerEnabled(false);

					DataEntry reset = new DataEntry(getDependantPath());
					reset.setContext(context);
					reset.setValue(getStringFromValue(reset.getPath(), value));

					// Suspended so the reset write does not trigger this handler again; enabled
					// again even if set throws.
					sideEffectManager.disableSideEffects();
					logger.info("Trying to enable to many local extensions disabling: " + reset.getPath());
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
