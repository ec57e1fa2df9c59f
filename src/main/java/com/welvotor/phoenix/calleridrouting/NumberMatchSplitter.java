package com.welvotor.phoenix.calleridrouting;

import com.welvotor.phoenix.loaders.CompositeDataSplitter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class manages the special formatting required on the WelvoTor when dealing
 * with MatchType and number. The MatchType affects the number string. 
 * e.g. if the MatchType is "CALLERID_NUMBER_ENDS_WITH" and the number is "804" then
 * the actual string going on or off the ts is "*804" (asterisk at front)
 *
 */
public class NumberMatchSplitter implements CompositeDataSplitter {

	private static final Log LOG = LogFactory.getLog(NumberMatchSplitter.class);

	private static final int NUMBER = 0;
	private static final int MATCH_TYPE = 1;
	private static final String WILD_CARD = "*";

	/**
	 * {@inheritDoc}
	 */
	public String join(String... toJoin) {
		// Index 0 is the number and index 1 the match type name, matching the order of the
		// composite types in EntryLoader.
		String number = toJoin[NUMBER];
		try {
			MatchType matchType = MatchType.valueOf(toJoin[MATCH_TYPE]);
			StringBuilder result = new StringBuilder();
			switch (matchType) {
			case CID_BLANK_VALUE:
			case OUT_OF_AREA:
			case PRIVATE_OR_BLOCKED:
				// These types store only their own name and drop the number.
				result.append(toJoin[MATCH_TYPE]);
				break;
			case CALLERID_NUMBER_ENDS_WITH:
				result.append(WILD_CARD);
				result.append(number);
				break;
			case CALLERID_NUMBER_BEGINS_WITH:
				result.append(number);
				result.append(WILD_CARD);
				break;
			}
			return result.toString();
		} catch(IllegalArgumentException exception) {
			LOG.error("No MatchType corresponding to: " + toJoin[MATCH_TYPE]);
			LOG.error("No MatchType so returning CID_BLANK_VALUE");
			// An unknown match type name stores CID_BLANK_VALUE instead.
			return MatchType.CID_BLANK_VALUE.toString();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String[] split(String toSplit) {
		String[] results = new String[2];

		// Inverse of join, e.g. "*804" gives number "804" with ENDS_WITH and "804*" gives "804"
		// with BEGINS_WITH.
		if(MatchType.CID_BLANK_VALUE.toString().equals(toSplit) || 
				MatchType.OUT_OF_AREA.toString().equals(toSplit) || 
				MatchType.PRIVATE_OR_BLOCKED.toString().equals(toSplit)) {
			results[NUMBER] = "";
			results[MATCH_TYPE] = toSplit;
		} else if(toSplit.startsWith(WILD_CARD)) {
			results[NUMBER] = toSplit.substring(1);
			results[MATCH_TYPE] = MatchType.CALLERID_NUMBER_ENDS_WITH.toString();
		} else if(toSplit.endsWith(WILD_CARD)) {			
			// Takes everything before the first asterisk.
			results[NUMBER] = toSplit.substring(0, toSplit.indexOf(WILD_CARD));
			results[MATCH_TYPE] = MatchType.CALLERID_NUMBER_BEGINS_WITH.toString();
		}

		// A value matching none of the forms leaves both slots null.
		return results;
	}
}
