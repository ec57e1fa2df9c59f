/*
 * Fills default display names for dial plan numbers. It reads the current dial plan mode and
 * gathers the entries under the configured path into a new bunch. The entries are sorted by path
 * and then by numeric index. Each entry gets the type's default name for its sorted position, and
 * the bunch is stored through the data manager before its entries are added to the caller's bunch.
 * `communicationManager`, `type` and `path` must be set through the setters first.
 */
package com.welvotor.phoenix.util;

import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.data.AbstractEntry;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.dialplan.DisplayNameType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DialPlanNumberPageDefaultAction implements CustomPageDefaultAction {
	private static Log logger = LogFactory.getLog(DialPlanNumberPageDefaultAction.class);
	private static final String DIAL_MODE_PATH = "/db/System/dialPlanMode";

	private DisplayNameType type;
	private CommunicationManager communicationManager;
	private String path;

	@Override
	public void addCustomDefaults(DataBunch bunch) {
		try {
			String dialPlanModeStr = getDataManager().get(DIAL_MODE_PATH);
			// An unknown mode string throws `IllegalArgumentException`, which the catch below does
			// not handle.
			DialPlanMode mode = DialPlanMode.valueOf(dialPlanModeStr);
			DataBunch customBunch = new DataBunch(path, true);
			defaultDialPlan(customBunch, type, mode);
			bunch.addAll(customBunch.getEntries());
		} catch (TSDataAccessException e) {
			logger.error("Could not set default display names for " + path, e);
		}
	}

	private void defaultDialPlan(DataBunch bunch, DisplayNameType type, DialPlanMode dialPlanMode) throws TSDataAccessException {
		// create a list so we can sort the elements
		List<DataEntry> sortedEntries = new ArrayList<DataEntry>(bunch.getEntries());
		// The sorted position becomes the name index, so the first entry gets index 0.
		Collections.sort(sortedEntries, new PathComparator(type));

		for (int index = 0; index < sortedEntries.size(); index++) {
			DataEntry entry = sortedEntries.get(index);
			// Each entry's name depends on both the mode and its position.
			entry.setValue(type.getDefaultDisplayName(dialPlanMode, index));
		}
		// The whole bunch is written here, before `addCustomDefaults` merges its entries into the
		// caller's bunch.
		getDataManager().set(bunch);
	}

	/*
	 * compare entries on path, and for equal paths only according to the indexes that are mentioned in the type.
	 */
	private static class PathComparator implements Comparator<AbstractEntry> {
		private DisplayNameType type;

		private PathComparator(DisplayNameType type) {
			this.type = type;
		}

		@Override
		public int compare(AbstractEntry e1, AbstractEntry e2) {
			String stipped1 = stripPath(e1.getPath());
			String stipped2 = stripPath(e2.getPath());

			// Paths that differ outside their brackets are ordered by plain text.
			int pathCompare = stipped1.compareTo(stipped2);

			if (pathCompare == 0) {
				// For equal stripped paths the type supplies the indexes, which are compared as
				// numbers, so 2 sorts before 10 rather than after it as in text order.
				Integer args1[] = type.getPathArgs(e1.getPath());
				Integer args2[] = type.getPathArgs(e2.getPath());

				// An entry with fewer indexes sorts first.
				if (args1.length != args2.length) return Double.compare(args1.length, args2.length);

				for (int i = 0; i < args1.length; i++) {
					int indexCompare = args1[i].compareTo(args2[i]);
					if (indexCompare != 0) return indexCompare;
				}
				return 0;
			} else {
				return pathCompare;
			}
		}

		private String stripPath(String path) {
			// Removes bracketed digit groups, so "/db/a[3]/b[12]/name" becomes "/db/a/b/name".
			return path.replaceAll("[\\[0-9]*\\]", "");
		}
	}

	private DataManager getDataManager() {
		return communicationManager.getDataManager();
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public void setType(DisplayNameType type) {
		this.type = type;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
