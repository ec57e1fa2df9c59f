/*
 * Converts IP extension locations between the enum and its stored text form, which is the constant
 * name such as LOC_EXTERNAL. Missing values fall back to LOC_INTERNAL in both directions.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.data.DataAccessType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocationDataAccessType extends DataAccessType<IPExtensionDetails.Location> {

  private static final Log LOG = LogFactory.getLog(LocationDataAccessType.class);

  @Override
  public String translateValueForDB(String path, IPExtensionDetails.Location value) {
    // The level check avoids building the debug string when debug logging is off.
    if (LOG.isDebugEnabled()) {
      LOG.debug("enter translateValueForDB(" + value + ")");
    }
    if (null == value) {
      LOG.error("Location given was null! Setting to LOC_INTERNAL");
      // A null location is logged as an error and stored as LOC_INTERNAL instead of failing.
      value = IPExtensionDetails.Location.LOC_INTERNAL;
    }
    String returnString = value.toString();
    if (LOG.isDebugEnabled()) {
      LOG.debug("exit translateValueForDB() :" + returnString);
    }
    return returnString;
  }

  @Override
  public IPExtensionDetails.Location translateValueForModel(String path, String value) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("enter translateValueForModel(" + value + ")");
    }

    // Null or empty text reads as LOC_INTERNAL.
    if (null == value || 0 == value.length()) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("exit translateValueForModel(null) : LOC_INTERNAL");
      }
      return IPExtensionDetails.Location.LOC_INTERNAL;
    }

    // valueOf needs an exact constant name; any other text, such as loc_external, throws
    // IllegalArgumentException.
    IPExtensionDetails.Location returnLocation = IPExtensionDetails.Location.valueOf(value);
    if (LOG.isDebugEnabled()) {
      LOG.debug("exit translateValueForModel() : " + returnLocation);
    }

    return returnLocation;
  }
}
