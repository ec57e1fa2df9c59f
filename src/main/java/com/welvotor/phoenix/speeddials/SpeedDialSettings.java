/*
 * Holds the speed dial list together with the global caller ID flags, both false by default, and
 * the dial plan mode. inCIDFirstThenLast has both an is- and a get- accessor. Setting the dial
 * plan mode pushes it onto each speed dial in the list at that moment, so a list assigned
 * afterwards does not receive it through this setter.
 */
package com.welvotor.phoenix.speeddials;

import com.welvotor.phoenix.common.model.DialPlanMode;

import java.util.ArrayList;
import java.util.List;

public class SpeedDialSettings {
  private List<SpeedDial> speedDials = new ArrayList<SpeedDial>();
  private boolean includedInCIDTagging = false;
  private boolean inCIDFirstThenLast = false;
  private DialPlanMode dialPlanMode;

  public SpeedDialSettings() {
  }

  public List<SpeedDial> getSpeedDials() {
    return speedDials;
  }

  public void setSpeedDials(List<SpeedDial> value) {
    speedDials = value;
  }

  public boolean isIncludedInCIDTagging() {
    return includedInCIDTagging;
  }

  public void setIncludedInCIDTagging(boolean newValue) {
    includedInCIDTagging = newValue;
  }

  public boolean isInCIDFirstThenLast() {
    return inCIDFirstThenLast;
  }

  public boolean getInCIDFirstThenLast() {
    return inCIDFirstThenLast;
  }


  public void setInCIDFirstThenLast(boolean newValue) {
    inCIDFirstThenLast = newValue;
  }

  public DialPlanMode getDialPlanMode() {
    return dialPlanMode;
  }

  /** This will set this new dialplan mode onto every speed dial in this object.
   */
  public void setDialPlanMode(DialPlanMode newMode) {
    for (SpeedDial speedDial : speedDials) {
      speedDial.setDialPlanMode(newMode);
    }
    dialPlanMode = newMode;
  }

  /**
   * Display names follow list order; an empty list yields an empty string here and in
   * getLastDisplayName.
   */
  public String getFirstDisplayName() {
    if (speedDials.size()>0) {
      return speedDials.get(0).getDisplayName();
    }
    return "";
  }

  public String getLastDisplayName() {
    if (speedDials.size()>0) {
      return speedDials.get(speedDials.size()-1).getDisplayName();
    }
    return "";
  }
}
