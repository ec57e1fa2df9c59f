/*
 * Loads hunt group options in two steps. First, every hunt group is loaded through a
 * HuntGroupEnumSubLoader that shares this loader's communication manager. Then the hunt group type
 * 80 flag is set when any analog trunk on an active box lists 3WAY in its options.
 */
package com.welvotor.phoenix.common.loaders;

import com.welvotor.phoenix.common.model.HuntGroupOptions;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HuntGroupOptionsSubLoader extends AbstractModelLoader<HuntGroupOptions> {

	private static Log logger = LogFactory.getLog(HuntGroupOptionsSubLoader.class);

	/**
	 * {0} is the trunk number and {1} the box id.
	 */
	private final MessageFormat PSTN_OPTIONS_PATH_TEMPLATE = new MessageFormat("/db/PSTN[{0}]/box[{1}]/options");

	private final String HUNT_80_ALLOWED_OPTION = "3WAY";

	private HuntGroupEnumSubLoader huntGroupLoader = new HuntGroupEnumSubLoader();

	@Override
	protected void fetchModel(HuntGroupOptions options) throws TSDataAccessException {

		loadHuntGroups(options);
		fetchHunt80Allowed(options);
	}

	private void loadHuntGroups(HuntGroupOptions options) throws TSDataAccessException {

		// The sub-loader reads system properties and data through its communication manager, so
		// that manager must be set before loading.
		huntGroupLoader.setCommunicationManager(getCommunicationManager());
		huntGroupLoader.loadAllHuntGroupEnum();
	}

	/**
	 * Determines whether hunt group type 80 is allowed to be set. This is
	 * determined by the 3WAY option for co lines.
	 */
	private void fetchHunt80Allowed(HuntGroupOptions options) {

		TSProperties properties;
		try {
			properties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		} catch (TSDataAccessException e) {
			logger.error("Failed to retrieve TS Properties", e);
			// On failure the method returns without touching the flag, which keeps its earlier
			// value.
			return;
		}

		// All option paths go into one bunch and are fetched with a single get call.
		DataBunch bunch = new DataBunch();
		try {

			for (TSBox box : properties.getActiveBoxes()) {
				int boxID = box.getId();
				int numPSTN = box.getAnalogTrunks();

				for (int i = 1; i <= numPSTN; i++) {
					DataEntry entry = bunch.createEntry(
							PSTN_OPTIONS_PATH_TEMPLATE.format(new Integer[] { Integer.valueOf(i), Integer.valueOf(boxID) }));
					bunch.add(entry);
				}
			}

			getDataManager().get(bunch);
		} catch (TSDataAccessException e) {
			// A failed get is only logged; the loop below still checks whatever entries the bunch
			// holds.
			logger.error("Failed to retrieve PSTN options", e);
		}

		options.setHuntGroup80Allowed(false);
		for (DataEntry entry : bunch.getEntries()) {
			// This is a substring match, so 3WAY anywhere in an options value counts; the first
			// hit sets true and stops the search.
			if (entry.getValue().contains(HUNT_80_ALLOWED_OPTION)) {
				options.setHuntGroup80Allowed(true);
				break;
			}
		}

	}

}
