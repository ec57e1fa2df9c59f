package com.welvotor.ui.constraints;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ConfigurationDb;

import org.springframework.core.closure.Constraint;
import org.springframework.richclient.application.Application;

/**
 * Offers only the channels a PRI line has in the system's region: 24 on a T1 line (US region), all
 * 30 on an E1 line elsewhere. Choices that are no channel number all pass.
 */
public class PRIChannelsRegionConstraint implements Constraint {

	/**
	 * A T1 line has 24 channels; an E1 line offers all 30.
	 */
	private static final int T1_CHANNELS = 24;

	public boolean test(Object argument) {
		String name = String.valueOf(argument);
		int channel;
		try {
			// The channel is the number after the last underscore. A name with no underscore is
			// parsed whole, so "7" gives channel 7.
			channel = Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
		} catch (NumberFormatException e) {
			return true;
		}
		// Channels 24 and below pass in every region, and the region is only looked up for higher
		// channels.
		return channel <= T1_CHANNELS || !isUSRegion();
	}

	private boolean isUSRegion() {
		ConfigurationDb db = ((CommunicationManager) Application.instance().getApplicationContext()
				.getBean("communicationManager")).getDataManager().getDb();
		return "US".equalsIgnoreCase(db.getCountryInfo().getCountryCode().getRegionSuffix());
	}
}
