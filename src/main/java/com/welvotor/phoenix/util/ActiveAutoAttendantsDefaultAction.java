/*
 * Sets the default active flag of each auto attendant in a data bunch from the number of
 * attendants the current box offers. The box id comes from the connected box when the manager
 * reports a system, and from the proxy setting otherwise. That id selects the box's attendant
 * count, and attendants up to that count become "1" while the rest become "0".
 */
package com.welvotor.phoenix.util;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ActiveAutoAttendantsDefaultAction implements CustomPageDefaultAction {
	private static Log logger = LogFactory.getLog(ActiveAutoAttendantsDefaultAction.class);

	/**
	 * Must be injected through the setter before `addCustomDefaults` runs.
	 */
	private CommunicationManager communicationManager;
	private String path;

	@Override
	public void addCustomDefaults(DataBunch bunch) {
		try {
			int boxId = 0;
			if (communicationManager.isSystem()) {
				String boxString = communicationManager.getDataManager().get("/db/System/connectedBox");
				// Strips the prefix so that "UNIT_3" gives box 3. A value that is still not
				// numeric throws `NumberFormatException`, which the catch below does not handle.
				boxId = Integer.parseInt(boxString.replace("UNIT_", ""));
			} else {
				String boxString = communicationManager.getDataManager().get("/db/System/ipConfig/proxy");
				boxId = Integer.parseInt(boxString.replace("UNIT_", ""));
			}
			String numAAsString = getDataManager().get("/db/platform/box[" + boxId + "]/availableAutoAttendants");
			int numAAs = Integer.parseInt(numAAsString);

			// With a count of 2, indexes up to 2 get "1" and every later index up to the maximum
			// gets "0". Indexes missing from the bunch are skipped.
			for (int i = Constants.MIN_AUTO_ATTENDANT; i <= Constants.MAX_AUTO_ATTENDANT; i++) {
				String value = i <= numAAs ? "1" : "0";
				DataEntry e = bunch.get("/db/autoAttendant[" + i + "]/active");
				if(e != null) e.setValue(value);
			}
		} catch (TSDataAccessException e) {
			logger.error("Could not set default display names for " + path, e);
		}
	}

	private DataManager getDataManager() {
		return communicationManager.getDataManager();
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}
}
