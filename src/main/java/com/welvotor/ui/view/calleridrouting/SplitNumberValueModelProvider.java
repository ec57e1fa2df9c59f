/*
 * Converts a caller-ID number string to a pair of digits and EntryNumberMatchType and back, so
 * that two fields can edit one stored value. A "*" at the start means ends-with, and a "*" at the
 * end means begins-with. For blank, out-of-area and private types, the type's name is stored with
 * no digits.
 */
package com.welvotor.ui.view.calleridrouting;

import com.welvotor.ui.valueModel.SplitStringValueModelProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.value.ValueModel;

public class SplitNumberValueModelProvider extends SplitStringValueModelProvider {

	private static Log logger = LogFactory.getLog(SplitNumberValueModelProvider.class);

	private static final String WILD_CARD = "*";

	public SplitNumberValueModelProvider(ValueModel baseValueModel) {
		super(baseValueModel);
	}

	@Override
	public String join(Object[] toJoin) {
		// Slot 0 holds the digits and slot 1 holds the match type, matching the order that split
		// returns.
		Object number = toJoin[0];
		EntryNumberMatchType matchType = null;

		try {
			// A type that is not an EntryNumberMatchType, including null, is caught below and
			// stored as "CID_BLANK_VALUE".
			if (!(toJoin[1] instanceof EntryNumberMatchType)) {
				throw new IllegalArgumentException(String.valueOf(toJoin[1]));
			}
			matchType = (EntryNumberMatchType) toJoin[1];
			StringBuilder result = new StringBuilder();
			switch (matchType) {
				case CID_BLANK_VALUE:
				case OUT_OF_AREA:
				case PRIVATE_OR_BLOCKED:
					// Only the enum name is stored, for example "OUT_OF_AREA", and the digits are
					// dropped.
					result.append(matchType);
					break;
				case CALLERID_NUMBER_BEGINS_WITH:
					// Digits "0123" become "0123*".
					result.append(number);
					result.append(WILD_CARD);
					break;
				case CALLERID_NUMBER_ENDS_WITH:
					// Digits "0123" become "*0123".
					result.append(WILD_CARD);
					result.append(number);
					break;
			}
			return result.toString();
		} catch (IllegalArgumentException exception) {
			logger.error("No MatchType corresponding to: " + toJoin[1]);
			logger.error("No MatchType so returning CID_BLANK_VALUE");
			return EntryNumberMatchType.CID_BLANK_VALUE.toString();
		}
	}

	@Override
	public Object[] split(String toSplit) {
		if (toSplit == null) {
			// For null input both slots are empty strings, so the type slot holds "" rather than
			// an enum.
			return new Object[] { "", "" };
		}
		Object[] results = new Object[2];
		// Only an exact enum name is read as one of the digitless types.
		if (EntryNumberMatchType.CID_BLANK_VALUE.toString().equals(toSplit) || EntryNumberMatchType.OUT_OF_AREA.toString().equals(toSplit)
		    || EntryNumberMatchType.PRIVATE_OR_BLOCKED.toString().equals(toSplit)) {
			results[0] = "";
			results[1] = EntryNumberMatchType.valueOf(toSplit);
		} else if (toSplit.startsWith(WILD_CARD)) {
			results[0] = toSplit.substring(1);
			results[1] = EntryNumberMatchType.CALLERID_NUMBER_ENDS_WITH;
		} else if (toSplit.endsWith(WILD_CARD)) {
			// The digits run up to the first "*", so "0123*" gives "0123". A string with no "*"
			// that is not an enum name leaves both slots null.
			results[0] = toSplit.substring(0, toSplit.indexOf(WILD_CARD));
			results[1] = EntryNumberMatchType.CALLERID_NUMBER_BEGINS_WITH;
		}
		return results;
	}
}
