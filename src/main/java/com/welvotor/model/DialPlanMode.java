/*
 * Three-, four- and five-digit dial plan modes. The ordinal drives the digit count (ordinal + 3)
 * and the multiplier (10 to the ordinal), so the order of the constants matters.
 * validateDisplayName checks a number string against lower and upper bounds that depend on the
 * mode and the number type, and rejects reserved local extension numbers.
 */
package com.welvotor.model;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Represents different dial plan mode.
 * 
 */

public enum DialPlanMode
{
  THREE_DIGIT_MODE, FOUR_DIGIT_MODE, FIVE_DIGIT_MODE;

  private static Log logger = LogFactory.getLog(DialPlanMode.class);

  public int getDialPlanLength()
  {
    return ordinal() + 3;
  }

  /**
   * Example in FOUR_DIGIT_MODE for SPEED_DIAL with "*1234": the bounds are 1000 to 4999, the star
   * is stripped and the upper bound grows by 100 * 10 to 5999, so 1234 passes. Empty input and a
   * leading zero are rejected, and any parse failure is logged and returns false.
   */
  public boolean validateDisplayName(DialPlanNumberType type, String strValue)
  {
    try
    {
      if (logger.isDebugEnabled())
      {
        logger.debug(this.toString() + ": validating input '" +  strValue + "'");
      }
      if (strValue == null || strValue.length() == 0)
      {
        return false;
      }
      int lowerBound = getLowerBound(type);
      int upperBound = getUpperBound(type);
      if (type.allowsStarPrefix() && strValue.startsWith("*"))
      {
        strValue = strValue.substring(1);
        upperBound += 100 * this.getDialPlanMultiplier();
      }
      if (strValue == null || strValue.length() == 0 || strValue.startsWith("0"))
        return false;
      int value = Integer.parseInt(strValue);
      boolean lextReservedPresent = lextReservedNumbers(value, type);
      return (value >= lowerBound) && (value <= upperBound) && !lextReservedPresent;
    }
    catch (Exception e)
    {
      logger.error(this.toString() + ": could not validate input '" + strValue + "'", e);
      return false;
    }
  }

  public int getLowerBound(DialPlanNumberType type)
  {
    switch (this)
    {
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

  /**
   * Local extensions with extended numbering may reach the 8xx range. Other extended types stop at
   * 4xx, and types without extended numbering stop at 3xx, each scaled to the mode's digit count.
   */
  public int getUpperBound(DialPlanNumberType type)
  {
    boolean hasExtendedRange = type.hasExtendedNumbering();
    switch (this)
    {
      case THREE_DIGIT_MODE:
        if (type == DialPlanNumberType.LEXT)
          return hasExtendedRange ? 899 : 399;
        else
          return hasExtendedRange ? 499 : 399;
      case FOUR_DIGIT_MODE:
        if (type == DialPlanNumberType.LEXT)
          return hasExtendedRange ? 8999 : 3999;
        else
          return hasExtendedRange ? 4999 : 3999;
      case FIVE_DIGIT_MODE:
        if (type == DialPlanNumberType.LEXT)
          return hasExtendedRange ? 89999 : 39999;
        else
          return hasExtendedRange ? 49999 : 39999;
      default:
        return 0;
    }
  }

  /**
   * The reserved values are fixed and are not scaled by mode, so each one only matters where the
   * range contains it. 500–510, 810–819 and 870–875 fall in three-digit mode, 8110 in four-digit
   * mode and 81255 in five-digit mode.
   */
  public boolean lextReservedNumbers(int dialNumber, DialPlanNumberType type)
  {
    boolean reservedPresent = false;
    if (type == DialPlanNumberType.LEXT)
    {
      if ((dialNumber >= 500) && (dialNumber <= 510))
        reservedPresent = true;
      else if ((dialNumber >= 810) && (dialNumber <= 819))
        reservedPresent = true;
      else if ((dialNumber >= 870) && (dialNumber <= 875))
        reservedPresent = true;
      else if ((dialNumber == 8110))
        reservedPresent = true;
      else if ((dialNumber == 81255))
        reservedPresent = true;
    }
    return reservedPresent;
  }

  /**
   * Gives 1, 10 and 100 for the three modes in declaration order.
   */
  public int getDialPlanMultiplier()
  {
    return (int) Math.pow(10, ordinal());
  }
}
