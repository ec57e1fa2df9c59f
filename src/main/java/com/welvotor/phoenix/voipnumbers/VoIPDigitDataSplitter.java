/*
 * Converts between one stored digits string and four slots: the full value, country code, area
 * code and phone number. split always returns four slots, but fills slots 1 to 3 only when the
 * whole value has the form digits-hyphen-digits-hyphen-digits, where each part may be empty. join
 * keeps a non-empty full value as it is, and otherwise rebuilds one from the three parts. The
 * regex and the MessageFormat use the same two-hyphen layout.
 */
package com.welvotor.phoenix.voipnumbers;

import com.welvotor.phoenix.loaders.CompositeDataSplitter;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A splitter for a VoIP Digit value. If the value contains a "-" then the
 * subsequent values are assumed to be part of a countryCode, areaCode and
 * number
 */
public class VoIPDigitDataSplitter implements CompositeDataSplitter {

  private static final Log LOG = LogFactory.getLog(VoIPDigitDataSplitter.class);

  private static final MessageFormat CC_AC_PN = new MessageFormat("{0}-{1}-{2}");

  private static final Pattern CC_AC_PN_REGEX = Pattern.compile("(\\p{Digit}*)-(\\p{Digit}*)-(\\p{Digit}*)");

  @Override
  public String join(String... toJoin) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("join() - start"); //$NON-NLS-1$
    }

    // toJoin is read as full value, country code, area code, phone number. Indices 1 to 3 are read
    // only when the full value is null or empty.
    String returnStringreturnString = toJoin[0];

    if (null == returnStringreturnString || returnStringreturnString.length() == 0) {
      String countryCode = toJoin[1];
      String areaCode = toJoin[2];
      String phoneNumber = toJoin[3];
      // A hyphenated value is built only if the country or area code is non-empty. For example,
      // ("", "44", "", "123") gives "44--123", while ("", "", null, "555") gives just "555", and a
      // null phone number there gives null.
      if ((null != countryCode && countryCode.length() != 0) || (null != areaCode && areaCode.length() != 0)) {
        StringBuilder returnValue = new StringBuilder();

        if (null != countryCode) {
          returnValue.append(countryCode);
        }

        returnValue.append("-");

        if (null != areaCode) {
          returnValue.append(areaCode);
        }

        returnValue.append("-");

        if (null != phoneNumber) {
          returnValue.append(phoneNumber);
        }

        returnStringreturnString = returnValue.toString();
      }
      else {
        returnStringreturnString = phoneNumber;
      }
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("join() - end - return value=" + returnStringreturnString); //$NON-NLS-1$
    }

    return returnStringreturnString;
  }

  @Override
  public String[] split(String toSplit) {
    try {
      String[] returnValue = new String[4];

      // The full value
      returnValue[0] = toSplit;

      // matches() needs the whole string to fit, so "1-2-3-4" or any letter leaves slots 1 to 3
      // null. A null toSplit throws NullPointerException here.
      if (CC_AC_PN_REGEX.matcher(toSplit).matches()) {
        Object[] tokens = CC_AC_PN.parse(toSplit);
        String[] convertedTokens = new String[tokens.length];
        for (int ix = 0; ix < tokens.length; ix++) {
          // Null tokens become "", so a matched value never yields null parts.
          if (null == tokens[ix]) {
            tokens[ix] = "";
          }
          convertedTokens[ix] = (String) tokens[ix];
        }
        System.arraycopy(convertedTokens, 0, returnValue, 1, 3);
      }

      return returnValue;

    }
    catch (ParseException e) {
      LOG.error("split(String)", e); //$NON-NLS-1$

      // The ParseException is wrapped so callers see it as an unchecked RuntimeException after it
      // has been logged.
      throw new RuntimeException(e);
    }
  }

}
