/*
 * Assigns default display names to a page's dial plan numbers. addCustomDefaults reads the system
 * dial plan mode and loads the entries under the configured path. It names them by their position
 * in index order, stores them through the data manager and adds them to the caller's bunch. The
 * type, path and communication manager setters must all run first.
 */
package com.welvotor.data.defaults;

import com.welvotor.data.AbstractEntry;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DialPlanNumberPageDefaultAction implements CustomPageDefaultAction {

	private static Log logger = LogFactory.getLog(DialPlanNumberPageDefaultAction.class);

	private static final String DIAL_MODE_PATH = "/db/System/dialPlanMode";

	private CommunicationManager communicationManager;
	private DialPlanNumberType type;
	private String path;

	public void addCustomDefaults(DataBunch bunch) {
		try {
			String modeString = getDataManager().get(DIAL_MODE_PATH);
			// valueOf throws IllegalArgumentException for a mode name that matches no constant,
			// and only TSDataAccessException is caught here.
			DialPlanMode mode = DialPlanMode.valueOf(modeString);

			DataBunch customBunch = new DataBunch(path, true);
			defaultDialPlan(customBunch, type, mode);
			bunch.addAll(customBunch.getEntries());
		} catch (TSDataAccessException e) {
			logger.error("Could not set default display names for " + path, e);
		}
	}

	private void defaultDialPlan(DataBunch bunch, DialPlanNumberType type,
			DialPlanMode dialPlanMode) throws TSDataAccessException {
		// Sorting a separate list gives the naming order without reordering the bunch itself.
		List<DataEntry> sortedEntries = new ArrayList<DataEntry>(bunch.getEntries());
		Collections.sort(sortedEntries, new PathComparator(type));
		for (int index = 0; index < sortedEntries.size(); index++) {
			DataEntry entry = sortedEntries.get(index);
			// Names are chosen by 0-based position in the sorted order, so the first entry gets
			// index 0.
			entry.setValue(type.getDefaultDisplayName(dialPlanMode, index));
		}
		// The named entries are written back here, before addCustomDefaults adds them to the page
		// bunch.
		getDataManager().set(bunch);
	}

	/**
	 * Orders entries first by path with indexes removed and then by their numeric path arguments,
	 * so box[2] sorts before box[10] where plain string order would not.
	 */
	private static class PathComparator implements
			Comparator<AbstractEntry> {

		private DialPlanNumberType type;

		private PathComparator(DialPlanNumberType type) {
			this.type = type;
		}

		public int compare(AbstractEntry e1, AbstractEntry e2) {
			String stipped1 = stripPath(e1.getPath());
			String stipped2 = stripPath(e2.getPath());

			int pathCompare = stipped1.compareTo(stipped2);
			if (pathCompare == 0) {
				Integer[] args1 = type.getPathArgs(e1.getPath());
				Integer[] args2 = type.getPathArgs(e2.getPath());
				// Paths with fewer arguments sort first.
				if (args1.length != args2.length) {
					return Double.compare(args1.length, args2.length);
				}
				for (int i = 0; i < args1.length; i++) {
					int indexCompare = args1[i].compareTo(args2[i]);
					if (indexCompare != 0) {
						return indexCompare;
					}
				}
				return 0;
			}
			return pathCompare;
		}

		private String stripPath(String path) {
			// Removes bracketed indexes, so /db/a[12]/b[3] becomes /db/a/b.
			return path.replaceAll("[\\[0-9]*\\]", "");
		}
	}

	private DataManager getDataManager() {
		return communicationManager.getDataManager();
	}

	public void setCommunicationManager(
			CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public void setType(DialPlanNumberType type) {
		this.type = type;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
