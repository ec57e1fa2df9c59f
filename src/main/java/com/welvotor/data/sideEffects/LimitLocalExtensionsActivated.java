/*
 * Limits owner-enabled local voicemail activation types per box. When the new type has the owner
 * flag on, it counts the owner-enabled entries in that box and compares them with the box's analog
 * plus IP extension count. On an inactive box, any owner enable is rejected. A rejected value is
 * rewritten with only the owner flag cleared. Read and write failures are logged.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.model.ActivationType;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.LoadableActivationType;
import com.welvotor.model.LocalVM;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LimitLocalExtensionsActivated extends SideEffect {
	
	private static Log logger = LogFactory.getLog(LimitLocalExtensionsActivated.class);

	private SideEffectManager sideEffectManager;

	@Override
	public String getDependantPath() {
		return "/db/localVM/box/activationType";
	}
	
	public void setSideEffectManager(SideEffectManager aSideEffectManager) {
		sideEffectManager = aSideEffectManager;
	}
	
	@Override
	public void onChange(Map<String, Integer> aContext, String aValue) {
		ActivationType activationType = getActivationType(aValue);
		if (activationType.isOwnerEnabled()) {
			try {
				// The box id comes from the change context. Unboxing throws if the context has no
				// /db/localVM/box value.
				int boxId = aContext.get("/db/localVM/box");
				ConfigurationDb db = getDataManager().getDb();
				Box box = db.getBoxWithId(boxId);
				boolean invalidActivationType = false;
				if (box.isActive()) {
					int analogExtensions = box.getExtensions();
					int ipExtensions = box.getIpExtensions();
					// Capacity is the sum of both extension kinds. For example, 8 analog and 4 IP
					// extensions allow 12 owner-enabled entries, and a 13th is reverted.
					int availableLocalExt = analogExtensions + ipExtensions;
					int localExtCount = 0;
					DataEntry de = new DataEntry(getDependantPath());
					de.setPathContext("/db/localVM/box", boxId);
					DataBunch bunch = new DataBunch();
					bunch.add(de, true);
					getDataManager().get(bunch);
					for (DataEntry entry : bunch.getEntries()) {
						ActivationType type = getActivationType(entry.getValue());
						if (type.isOwnerEnabled()) {
							localExtCount++;
						}
					}
					invalidActivationType = localExtCount > availableLocalExt;
				} else {
					invalidActivationType = true;
				}
				if (invalidActivationType) {
					// Clears only the owner flag on the parsed new value, so converting it back to
					// a string keeps its other settings.
					activationType.setOwnerEnabled(false);
					DataEntry entry = new DataEntry(getDependantPath());
					entry.setContext(aContext);
					entry.setValue(getString(activationType));
					// Suppresses side effects for this corrective write. They are enabled again
					// even if set throws.
					sideEffectManager.disableSideEffects();
					try {
						logger.info("Trying to enable to many local extensions disabling: " + entry.getPath());
						getDataManager().set(entry);
					} finally {
						sideEffectManager.enableSideEffects();
					}
				}
			} catch (TSDataAccessException e) {
				logger.error("Failed to check if extension is allowed", e);
			}
		}
	}
	
	private ActivationType getActivationType(String aActivationTypeString) {
		return LoadableActivationType.objFromString(aActivationTypeString, LocalVM.class);
	}
	
	private String getString(ActivationType aActivationType) {
		return LoadableActivationType.stringFromObj(aActivationType, LocalVM.class);
	}

}
