/*
 * Holds the two values the auto attendant dialog uses: the fall-through time, which the form edits
 * and the loader saves, and the country information, which the loader fetches but never saves.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.autoAttendants;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.common.model.Milliseconds;

public class AutoAttendantsSettings {
  private Milliseconds fallThroughTime;
  private TSCountryInformation countryInfo;

  public Milliseconds getFallThroughTime() {
    return fallThroughTime;
  }

  public void setFallThroughTime(Milliseconds fallThroughTime) {
    this.fallThroughTime = fallThroughTime;
  }

  public TSCountryInformation getCountryInfo() {
    return this.countryInfo;
  }

  public void setCountryInfo(TSCountryInformation countryInfo) {
    this.countryInfo = countryInfo;
  }
}
