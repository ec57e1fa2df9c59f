/*
 * One caller id routing schema: a fixed index, a label, a CallRouting holding per-mode call
 * actions, targets and ring counts, and per-mode pattern and ring type maps. Disable rules link
 * the call handling fields to one another through property paths into getCallHandling, and a
 * filter limits label input. The holiday mode flag is static, so every schema shares one value
 * even though it is read and written through instance methods.
 */
package com.welvotor.phoenix.calleridrouting;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.CallHandlingOptions;
import com.welvotor.phoenix.common.model.CallRouting;
import com.welvotor.phoenix.common.model.NotificationOptions;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.model.DisableRulesProvider;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a caller id routing schema
 * 
 * 
 */
public class RoutingSchema implements ComponentFilterProvider, DisableRulesProvider {

  /**
   * The default instance gets setHasMode3(false) in the constructor; an instance passed to
   * setCallHandling keeps whatever setting it already has.
   */
  private CallRouting callHandling = new CallRouting();

  private static boolean holidayModeEnabled;

  /**
   * CallerIdLoader creates schemas 1 to 10; the default constructor uses -1.
   */
  private final int index;

  private String label;
  private EnumMap<CallHandlingOptions.Mode, String> patterns = new EnumMap<CallHandlingOptions.Mode, String>(CallHandlingOptions.Mode.class);
  private EnumMap<CallHandlingOptions.Mode, String> ringTypes = new EnumMap<CallHandlingOptions.Mode, String>(CallHandlingOptions.Mode.class);

  /**
   * These paths resolve from this object through getCallHandling, and the bracketed name selects
   * one mode.
   */
  private static final String MODENAME1_CALLACTION = "callHandling.actions[MODENAME1].callAction";
  private static final String MODENAME1_CALLTARGET = "callHandling.actions[MODENAME1].callTarget";
  private static final String MODENAME1_RINGCOUNTS = "callHandling.ringCounts[MODENAME1]";

  private static final String MODENAME2_CALLACTION = "callHandling.actions[MODENAME2].callAction";
  private static final String MODENAME2_CALLTARGET = "callHandling.actions[MODENAME2].callTarget";
  private static final String MODENAME2_RINGCOUNTS = "callHandling.ringCounts[MODENAME2]";

  private static final String MODENAME3_CALLACTION = "callHandling.actions[MODENAME3].callAction";
  private static final String MODENAME3_CALLTARGET = "callHandling.actions[MODENAME3].callTarget";
  private static final String MODENAME3_RINGCOUNTS = "callHandling.ringCounts[MODENAME3]";

  /**
   * For each of the three modes, ring count and call target are tied to that mode's call action
   * being NOTHING. The last two rules tie the ring counts of modes 1 and 2 to their own value
   * rings_immediately. The array is static and returned as is, so every schema shares it.
   */
  private static DisabledRule[] disableRules = { new DisabledRule(MODENAME1_RINGCOUNTS, MODENAME1_CALLACTION, CallAction.NOTHING),
      new DisabledRule(MODENAME1_CALLTARGET, MODENAME1_CALLACTION, CallAction.NOTHING),
      new DisabledRule(MODENAME2_RINGCOUNTS, MODENAME2_CALLACTION, CallAction.NOTHING),
      new DisabledRule(MODENAME2_CALLTARGET, MODENAME2_CALLACTION, CallAction.NOTHING),
      new DisabledRule(MODENAME3_RINGCOUNTS, MODENAME3_CALLACTION, CallAction.NOTHING),
      new DisabledRule(MODENAME3_CALLTARGET, MODENAME3_CALLACTION, CallAction.NOTHING),
      new DisabledRule(MODENAME1_RINGCOUNTS, MODENAME1_RINGCOUNTS, NotificationOptions.RingsBetween.rings_immediately),
      new DisabledRule(MODENAME2_RINGCOUNTS, MODENAME2_RINGCOUNTS, NotificationOptions.RingsBetween.rings_immediately) };

  /**
   * Default constructor
   */
  public RoutingSchema() {
    this(-1);
  }

  /**
   * Constructor
   */
  public RoutingSchema(int index) {
    this.index = index;
    // Set here so a schema built by either constructor starts without mode 3.
    callHandling.setHasMode3(false);
  }

  /**
   * {@inheritDoc}
   */
  public DisabledRule[] getDisableRules() {
    return disableRules;
  }

  /**
   * Getter for call handling
   * 
   * @return
   */
  public CallRouting getCallHandling() {
    return callHandling;
  }

  /**
   * Getter for component filters
   */
  public Map<String, ComponentFilter> getComponentFilters() {
    Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();
    // Unlike Entry's filters, this one has no disableCharRangeCheck call.
    filters.put("label", new LimitedDigitTextComponentFilter(24));
    return filters;
  }

  /**
   * Getter for index
   * 
   * @return
   */
  public int getIndex() {
    return index;
  }

  /**
   * Getter for label
   * 
   * @return
   */
  public String getLabel() {
    return label;
  }

  /**
   * Getter for patterns
   * 
   * @return
   */
  public EnumMap<CallHandlingOptions.Mode, String> getPatterns() {
    // Returns the map itself, so changes made through it alter this schema.
    return patterns;
  }

  /**
   * Getter for ringTypes
   * 
   * @return
   */
  public EnumMap<CallHandlingOptions.Mode, String> getRingTypes() {
    return ringTypes;
  }

  /**
   * Getter for holidayModeEnabled
   * 
   * @return
   */
  public final boolean isHolidayModeEnabled() {
    return holidayModeEnabled;
  }

  /**
   * Setter for callHandling
   * 
   * @param callHandling
   */
  public void setCallHandling(CallRouting callHandling) {
    this.callHandling = callHandling;
  }

  /**
   * Setter for holidayModeEnabled
   * 
   * @param holidayModeEnabled
   */
  public final void setHolidayModeEnabled(boolean holidayModeEnabled) {
    // A static write that changes the flag seen by every RoutingSchema instance.
    RoutingSchema.holidayModeEnabled = holidayModeEnabled;
  }

  /**
   * Setter for label
   * 
   * @param label
   */
  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Setter for patterns
   * 
   * @param patterns
   */
  public void setPatterns(EnumMap<CallHandlingOptions.Mode, String> patterns) {
    this.patterns = patterns;
  }

  /**
   * Setter for ringTypes
   * 
   * @param ringTypes
   */
  public void setRingTypes(EnumMap<CallHandlingOptions.Mode, String> ringTypes) {
    this.ringTypes = ringTypes;
  }
}
