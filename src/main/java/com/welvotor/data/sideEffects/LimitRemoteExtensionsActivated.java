/*
 * Limits owner-enabled remote voicemail activation types per box. When the new type has the owner
 * flag on, it counts the owner-enabled entries under that box. If the count exceeds the box's
 * remote extension count, it rewrites the changed entry with the owner flag cleared. Unlike the
 * local variant, the box's active state plays no part. Read and write failures are logged.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.model.ActivationType;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.LoadableActivationType;
import com.welvotor.model.RemoteVM;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LimitRemoteExtensionsActivated extends SideEffect {
	
	private static Log logger = LogFactory.getLog(LimitRemoteExtensionsActivated.class);

	private SideEffectManager sideEffectManager;

	@Override
	public String getDependantPath() {
		return "/db/remoteVM/box/activationType";
	}
	
	public void setSideEffectManager(SideEffectManager aSideEffectManager) {
		sideEffectManager = aSideEffectManager;
	}
	
	@Override
	public void onChange(Map<String, Integer> aContext, String aValue) {
		ActivationType activationType = getActivationType(aValue);
		if (activationType.isOwnerEnabled()) {
			try {
				// Unboxing throws if the context has no /db/remoteVM/box id.
				int boxId = aContext.get("/db/remoteVM/box");
				ConfigurationDb db = getDataManager().getDb();
				Box box = db.getBoxWithId(boxId);
				int availableRemoteExt = box.getRemoteExtensions();
				int remoteExtCount = 0;
				DataEntry de = new DataEntry(getDependantPath());
				// Pins the box index in the read path, so the count covers the activation types of
				// this box.
				de.setPathContext("/db/remoteVM/box", boxId);
				DataBunch bunch = new DataBunch();
				bunch.add(de, true);
				getDataManager().get(bunch);
				for (DataEntry entry : bunch.getEntries()) {
					ActivationType type = getActivationType(entry.getValue());
					if (type.isOwnerEnabled()) {
						remoteExtCount++;
					}
				}
				// With 2 remote extensions available, 2 owner-enabled entries pass and a third is
				// reverted.
				if (remoteExtCount > availableRemoteExt) {
					// Only the owner flag is cleared; the rest of the new type is kept when it is
					// converted back to a string.
					activationType.setOwnerEnabled(false);
					DataEntry entry = new DataEntry(getDependantPath());
					entry.setContext(aContext);
					entry.setValue(getString(activationType));
					// Side effects are off for the corrective write. They are turned back on even if set throws.
					sideEffectManager.disableSideEffects();
					logger.info("Trying to enable to many remote extensions disabling: " + entry.getPath());
					try {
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
		return LoadableActivationType.objFromString(aActivationTypeString, RemoteVM.class);
	}
	
	private String getString(ActivationType aActivationType) {
		return LoadableActivationType.stringFromObj(aActivationType, RemoteVM.class);
	}

}
