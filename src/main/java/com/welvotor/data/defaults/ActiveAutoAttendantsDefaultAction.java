/*
 * Marks auto attendants active or inactive in a page's bunch according to how many the current box
 * makes available. The box id comes from the connected box setting on a system connection and from
 * the proxy setting otherwise, and the available count is then read from that box's platform data.
 */
package com.welvotor.data.defaults;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.Constants;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ActiveAutoAttendantsDefaultAction implements
		CustomPageDefaultAction {

	private static Log logger = LogFactory
			.getLog(ActiveAutoAttendantsDefaultAction.class);

	private CommunicationManager communicationManager;
	private String path;

	public void addCustomDefaults(DataBunch bunch) {
		try {
			String boxString;
			if (communicationManager.isSystem()) {
				boxString = communicationManager.getDataManager().get(
						"/db/System/connectedBox");
			} else {
				boxString = communicationManager.getDataManager().get(
						"/db/System/ipConfig/proxy");
			}
			// The box value carries a UNIT_ prefix, so UNIT_2 gives box 2; any other non-numeric
			// text throws NumberFormatException, which is not caught here.
			int boxId = Integer.parseInt(boxString.replace("UNIT_", ""));

			String availableAAs = getDataManager().get(
					"/db/platform/box[" + boxId
							+ "]/availableAutoAttendants");
			int numAAs = Integer.parseInt(availableAAs);

			// Auto attendants up to the box's available count are active
			for (int i = Constants.MIN_AUTO_ATTENDANT; i <= Constants.MAX_AUTO_ATTENDANT; i++) {
				// With three available, attendants up to 3 get 1 and the rest get 0; attendants
				// with no entry in the bunch are skipped.
				String value = i <= numAAs ? "1" : "0";
				DataEntry e = bunch
						.get("/db/autoAttendant[" + i + "]/active");
				if (e != null) {
					e.setValue(value);
				}
			}
		} catch (TSDataAccessException e) {
			logger.error("Could not set default display names for " + path, e);
		}
	}

	private DataManager getDataManager() {
		return communicationManager.getDataManager();
	}
	
	public void setCommunicationManager(
			CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

}
