/*
 * Clears the remote extension same-line-connect setting when the 3-way option disappears. On any
 * change of a PSTN box options list that lacks "3WAY", it rereads the options of all PSTN boxes
 * and writes "0" only when none of them still contains "3WAY". Read and write failures are logged,
 * not thrown.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PSTNOptionsChanged extends SideEffect<List<String>> {

	private static Log logger = LogFactory.getLog(PSTNOptionsChanged.class);
	
	private static final String THREE_WAY_OPTION = "3WAY";
	
	public PSTNOptionsChanged() {
		super(DataAccessType.STRING_LIST);
	}

	@Override
	public String getDependantPath() {
		return "/db/PSTN/box/options";
	}

	@Override
	public void onChange(Map<String, Integer> context, List<String> value) {
		// Both checks are needed: the changed list may lack the option while another box's stored
		// options still offer it.
		if (!value.contains(THREE_WAY_OPTION) && !isThreeWayOptionAvailable()) {
			DataBunch bunch = new DataBunch();
			bunch.add(new DataEntry("/db/remoteExt/box/sameLineConnect", "0"), true);
			
			try {
				getDataManager().set(bunch);
			} catch (TSDataAccessException e) {
				logger.error("Failed to disable Remote Ext same line connect", e);
			}
		}
	}

	private boolean isThreeWayOptionAvailable() {
		try {
			DataBunch bunch = new DataBunch();
			bunch.add(new DataEntry("/db/PSTN/box/options"), true);
			getDataManager().get(bunch);
			for (DataEntry entry : bunch.getEntries()) {
				// A substring test on the stored string value, so "3WAY" anywhere within it
				// counts.
				if (entry.getValue().contains(THREE_WAY_OPTION)) {
					return true;
				}
			}
		} catch (TSDataAccessException e) {
			logger.error("Failed to check if 3-way option is available", e);
		}
		return false;
	}
}
