/*
 * Dial-plan lengths of three, four and five digits. Each gives the numeric range of valid numbers
 * and a check that typed input falls within it, with extra room for a star prefix on display types
 * that allow one.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.dialplan.DisplayNameType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public enum DialPlanMode {

    THREE_DIGIT_MODE, FOUR_DIGIT_MODE, FIVE_DIGIT_MODE;

    private static Log logger = LogFactory.getLog(DialPlanMode.class);

    private static final DataAccessType<DialPlanMode> DATA_ACCESS_TYPE = new EnumDataAccessType(DialPlanMode.class);

    public int getDialPlanLength() {
        // Counts from three: THREE_DIGIT_MODE gives 3 and FIVE_DIGIT_MODE gives 5.
        return ordinal() + 3;
    }

    /**
     * Returns false on empty input, on a leading zero, on a value out of range, or on any
     * exception, which is logged. A non-numeric string makes parseInt throw. Example in
     * THREE_DIGIT_MODE with a type that is not internal: "250" lies in 100..399 and passes, while
     * "0250" is rejected before parsing.
     */
    public boolean validateDisplayName(final DisplayNameType dispType, final String strValue) {
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(this.toString() + ": validating input '" + strValue + "'");
            }
            if (null == strValue || 0 == strValue.length()) {
                return false;
            }

            int i = getLowerBound(dispType);
            int j = getUpperBound(dispType);
            final String str;
            if (dispType.allowsStarPrefix() && strValue.startsWith("*")) {
                str = strValue.substring(1);
                // Only the upper bound grows. In THREE_DIGIT_MODE, 399 becomes 499, so "*450"
                // passes; in FOUR_DIGIT_MODE, 3999 becomes 4999.
                j += (100 * getDialPlanMultiplier());
            } else {
                str = strValue;
            }

            if (null == str || 0 == str.length() || str.startsWith("0")) {
                return false;
            }
            final int k = Integer.parseInt(str);
            return (k >= i && k <= j);
        } catch (Exception ex) {
            logger.error(this.toString() + ": could not validate input '" + strValue + "'", ex);
            return false;
        }
    }

    public int getLowerBound(DisplayNameType dispType) {
        switch (this) {
            case THREE_DIGIT_MODE:
                return 100;
            case FOUR_DIGIT_MODE:
                return 1000;
            case FIVE_DIGIT_MODE:
                return 10000;
            default:
                return 0;
        }
    }

    public int getUpperBound(DisplayNameType dispType) {
        // GVM and VM_LIST raise the upper limit by one hundred units of the multiplier, for
        // example 399 to 499 in three-digit mode.
        boolean dispHasInternal = (dispType == DisplayNameType.GVM || dispType == DisplayNameType.VM_LIST);
        switch (this) {
            case THREE_DIGIT_MODE:
                return (dispHasInternal ? 499 : 399);
            case FOUR_DIGIT_MODE:
                return (dispHasInternal ? 4999 : 3999);
            case FIVE_DIGIT_MODE:
                return (dispHasInternal ? 49999 : 39999);
            default:
                return 0;
        }
    }

    public int getDialPlanMultiplier() {
        // 10 raised to the ordinal: 1, 10 and 100. These are exact after the cast from double.
        return (int) Math.pow(10, ordinal());
    }

    public static DataAccessType<DialPlanMode> getDataAccessType() {
        return DATA_ACCESS_TYPE;
    }
}
