/*
 * Holds one VoIP number's settings: digits, credentials, provider, enabled and holiday flags, and
 * call routing. It also supplies the editing metadata: field-disabling rules, per-field input
 * filters and validation rules. equals and hashCode use displayId alone; boxId and index only feed
 * toString. Several members are static and shared by every instance: the disable rules, the
 * file-mode flag, and the registrations and voipNumbers lists. The validation constraints reach
 * those lists through the "voipNumbers" property name. The recommended digits range is derived
 * from minTSDialNumber.
 */
package com.welvotor.phoenix.voipnumbers;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.commands.voipConfiguration.SIPRegistration;
import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.CallRouting;
import com.welvotor.phoenix.common.model.DelayedLoadable;
import com.welvotor.phoenix.common.model.NotificationOptions;
import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.common.ui.filters.AndTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.NumberTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.VoIPNumberFilter;
import com.welvotor.phoenix.constraints.IfNotEmptyConstraint;
import com.welvotor.phoenix.constraints.IfThenConstraint;
import com.welvotor.phoenix.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.constraints.UniqueDisplayNameConstraint;
import com.welvotor.phoenix.constraints.UniqueValueConstraint;
import com.welvotor.phoenix.constraints.WrappingPropertyConstraint;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.factory.Constraints;
import org.springframework.rules.support.DefaultRulesSource;

/**
 * The java representation of a VoIP number.
 */
public class VoIPNumber implements DisableRulesProvider, ComponentFilterProvider, ValidationRulesProvider,
    DelayedLoadable {
  /**
   * Each rule names a target field, a controlling property and a value. The array is static and
   * getDisableRules returns it directly, so every instance and caller share it.
   */
  private static DisabledRule[] disabledRules = new DisabledRule[] { //

      // username and password are disabled for disabled numbers and TS based service providers
      new DisabledRule("username", "enabled", false), //
      new DisabledRule("username", "serviceProvider", ServiceProviderEnum.SP_TS), //
      new DisabledRule("password", "enabled", false), //
      new DisabledRule("password", "serviceProvider", ServiceProviderEnum.SP_TS), //

      // Digits and service provider fields are disabled for disabled numbers
      new DisabledRule("digits", "enabled", false), //
      new DisabledRule("serviceProvider", "enabled", false), //

      // Ring count fields are disabled for disabled numbers
      new DisabledRule("callHandling.ringCounts[MODENAME1]", "enabled", false), //
      new DisabledRule("callHandling.ringCounts[MODENAME2]", "enabled", false), //

      // Call actions and targets are disabled for disabled numbers
      new DisabledRule("callHandling.actions[MODENAME1].callAction", "enabled", false), //
      new DisabledRule("callHandling.actions[MODENAME2].callAction", "enabled", false), //
      new DisabledRule("callHandling.actions[MODENAME3].callAction", "enabled", false), //
      new DisabledRule("callHandling.actions[MODENAME1].callTarget", "enabled", false), //
      new DisabledRule("callHandling.actions[MODENAME2].callTarget", "enabled", false), //
      new DisabledRule("callHandling.actions[MODENAME3].callTarget", "enabled", false), //

      // Call targets and ring counts are disabled when the call action is NOTHING
      new DisabledRule("callHandling.actions[MODENAME1].callTarget", "callHandling.actions[MODENAME1].callAction",
          CallAction.NOTHING), //
      new DisabledRule("callHandling.ringCounts[MODENAME1]", "callHandling.actions[MODENAME1].callAction",
          CallAction.NOTHING), //
      new DisabledRule("callHandling.actions[MODENAME2].callTarget", "callHandling.actions[MODENAME2].callAction",
          CallAction.NOTHING), //
      new DisabledRule("callHandling.ringCounts[MODENAME2]", "callHandling.actions[MODENAME2].callAction",
          CallAction.NOTHING), //
      new DisabledRule("callHandling.ringCounts[MODENAME3]", "callHandling.actions[MODENAME3].callAction",
          CallAction.NOTHING), //
      new DisabledRule("callHandling.actions[MODENAME3].callTarget", "callHandling.actions[MODENAME3].callAction",
          CallAction.NOTHING), //

      // Rings Between disabled for rings immediately
      new DisabledRule("callHandling.ringCounts[MODENAME1]", "callHandling.ringCounts[MODENAME1]",
          NotificationOptions.RingsBetween.rings_immediately), //

      new DisabledRule("callHandling.ringCounts[MODENAME2]", "callHandling.ringCounts[MODENAME2]",
          NotificationOptions.RingsBetween.rings_immediately), //

  };

  public enum RegistrationStatus {
    REGISTERED_NO, REGISTERED_YES
  }

  /**
   * Static, so setFileMode on any one instance changes the value every instance reports.
   */
  private static boolean fileMode;

  /**
   * getRegistrations returns this same mutable list from every instance, so changes made through
   * one number are seen by all.
   */
  private static final List<SIPRegistration> registrations = new ArrayList<SIPRegistration>();

  /**
   * Turns box 2, index 5 into VOIPNUM_BOX2_POS5.
   */
  private static final MessageFormat TO_STRING = new MessageFormat("VOIPNUM_BOX{0}_POS{1}");

  /**
   * getVoipNumbers exposes this shared list; the uniqueness constraints reach it by the property
   * name "voipNumbers" together with "displayId".
   */
  private static final List<VoIPNumber> voipNumbers = new ArrayList<VoIPNumber>();

  /**
   * boxId and index are fixed at construction; the no-argument constructor sets both to -1.
   */
  private final int boxId;

  private CallRouting callHandling;

  /**
   * Starts as "" rather than null.
   */
  private String digits = "";

  private int displayId;

  private boolean enabled;

  /**
   * Only changed through setFullyLoaded; nothing in this class sets it.
   */
  private boolean fullyLoaded;

  private boolean holidayModeEnabled;

  private final int index;

  private String password;

  /**
   * Indicates if the VoIP number is registered or not.
   */
  private RegistrationStatus registrationStatus = RegistrationStatus.REGISTERED_NO;

  private ServiceProviderEnum serviceProvider;

  private String username;

  /**
   * Named by the UniqueDisplayNameConstraint in getValidationRules; it stays null until
   * setUniqueDisplayNameList is called.
   */
  private List<Object> uniqueDisplayNameList;
  /**
   * Base of the recommended digits range used by getMinRecommendedDigits and
   * getMaxRecommendedDigits.
   */
  private int minTSDialNumber;

  public VoIPNumber() {
    // With -1 for both values, toString gives VOIPNUM_BOX-1_POS-1.
    this(-1, -1);
  }

  public VoIPNumber(int index, int boxId) {
    this.index = index;
    this.boxId = boxId;
    // Starts non-null, so getCallHandling works before any setter is called; setCallHandling can
    // still replace it with null.
    this.callHandling = new CallRouting();
  }

  @Override
  public boolean equals(Object obj) {
    // Only displayId is compared, matching hashCode. Numbers in different boxes with the same
    // displayId are equal, and every number whose displayId was never set shares the default 0.
    if (obj instanceof VoIPNumber) {
      return displayId == ((VoIPNumber) obj).displayId;
    }

    return false;
  }

  public int getBoxId() {
    return this.boxId;
  }

  /**
   * 
   * @return the CallHandling
   */
  public CallRouting getCallHandling() {
    return this.callHandling;
  }

  @Override
  public Map<String, ComponentFilter> getComponentFilters() {
    // A new map is built on each call. Every field is limited by
    // LimitedDigitTextComponentFilter(24). digits is combined with VoIPNumberFilter, and the three
    // code fields with NumberTextComponentFilter.
    Map<String, ComponentFilter> returnValue = new HashMap<String, ComponentFilter>();
    returnValue.put("digits", new AndTextComponentFilter(new LimitedDigitTextComponentFilter(24),
        new VoIPNumberFilter(true)));
    returnValue.put("username", new LimitedDigitTextComponentFilter(24));
    returnValue.put("password", new LimitedDigitTextComponentFilter(24));
    returnValue.put("phoneNumber", new AndTextComponentFilter(new LimitedDigitTextComponentFilter(24),
        new NumberTextComponentFilter()));
    returnValue.put("areaCode", new AndTextComponentFilter(new LimitedDigitTextComponentFilter(24),
        new NumberTextComponentFilter()));
    returnValue.put("countryCode", new AndTextComponentFilter(new LimitedDigitTextComponentFilter(24),
        new NumberTextComponentFilter()));
    return returnValue;
  }

  /**
   * @return digits
   */
  public String getDigits() {
    return this.digits;
  }

  public DisabledRule[] getDisableRules() {
    return VoIPNumber.disabledRules;
  }

  /**
   * 
   * @return the display id
   */
  public int getDisplayId() {
    return this.displayId;
  }

  /**
   * 
   * @return the index
   */
  public int getIndex() {
    return this.index;
  }

  public String getPassword() {
    return this.password;
  }

  public List<SIPRegistration> getRegistrations() {
    return VoIPNumber.registrations;
  }

  /**
   * 
   * @return The registration status
   */
  public RegistrationStatus getRegistrationStatus() {
    return this.registrationStatus;
  }

  public ServiceProviderEnum getServiceProvider() {
    return this.serviceProvider;
  }

  public String getUsername() {
    return this.username;
  }

  @Override
  public RulesSource getValidationRules() {
    // A new rules source is built on each call. The SP_1 to SP_4 checks run at that moment, so
    // username rules are added only for providers whose isUserNameAuthentication is true then.
    DefaultRulesSource rulesSource = new DefaultRulesSource();
    Rules rules = new Rules(getClass());
    Constraints c = Constraints.instance();

    rules.add(new NotEmptyConstraint("digits"));
    // digits is checked against the shared list, with the condition enabled == true. The override
    // removes every hyphen from both values before comparing, so "44-20-123" and "4420123" count
    // as the same digits.
    rules.add(new UniqueValueConstraint("digits", "voipNumbers", "displayId", c.eq("enabled", true)) {
      @Override
      protected boolean areValuesEqual(Object currentValue, Object otherValue) {
        if (currentValue != null) {
          currentValue = ((String) currentValue).replace("-", "");
        }
        if (otherValue != null) {
          otherValue = ((String) otherValue).replace("-", "");
        }
        return super.areValuesEqual(currentValue, otherValue);
      }
    });

    // The four provider blocks repeat one pattern. If username is non-empty and serviceProvider
    // equals that provider, username must be unique under the condition that serviceProvider
    // equals the same provider.
    if (ServiceProviderEnum.SP_1.isUserNameAuthentication()) {
      rules.add(new IfNotEmptyConstraint("username", new IfThenConstraint(c.eq("serviceProvider",
          ServiceProviderEnum.SP_1),
          new UniqueValueConstraint("username", "voipNumbers", "displayId", c.eq("serviceProvider",
              ServiceProviderEnum.SP_1)))));
    }

    if (ServiceProviderEnum.SP_2.isUserNameAuthentication()) {
      rules.add(new IfNotEmptyConstraint("username", new IfThenConstraint(c.eq("serviceProvider",
          ServiceProviderEnum.SP_2),
          new UniqueValueConstraint("username", "voipNumbers", "displayId", c.eq("serviceProvider",
              ServiceProviderEnum.SP_2)))));
    }

    if (ServiceProviderEnum.SP_3.isUserNameAuthentication()) {
      rules.add(new IfNotEmptyConstraint("username", new IfThenConstraint(c.eq("serviceProvider",
          ServiceProviderEnum.SP_3),
          new UniqueValueConstraint("username", "voipNumbers", "displayId", c.eq("serviceProvider",
              ServiceProviderEnum.SP_3)))));
    }

    if (ServiceProviderEnum.SP_4.isUserNameAuthentication()) {
      rules.add(new IfNotEmptyConstraint("username", new IfThenConstraint(c.eq("serviceProvider",
          ServiceProviderEnum.SP_4),
          new UniqueValueConstraint("username", "voipNumbers", "displayId", c.eq("serviceProvider",
              ServiceProviderEnum.SP_4)))));
    }

    // If enabled and service provider is TS, all items in the dialplan should be
    // unique
    rules.add(new UniqueDisplayNameConstraint(DisplayNameType.VOIP_NUMBER, "digits", "uniqueDisplayNameList",
        new WrappingPropertyConstraint("enabled", Constraints.instance().eq(true)),
        new WrappingPropertyConstraint("serviceProvider", Constraints.instance().eq(ServiceProviderEnum.SP_TS))));

    rulesSource.addRules(rules);
    return rulesSource;
  }

  /**
   * Returns the static list shared by all instances, not a copy.
   */
  public List<VoIPNumber> getVoipNumbers() {
    return VoIPNumber.voipNumbers;
  }

  @Override
  public int hashCode() {
    // Uses displayId, like equals, so equal numbers hash alike.
    return displayId;
  }

  /**
   * 
   * @return enabled
   */
  public boolean isEnabled() {
    return this.enabled;
  }

  public final boolean isFileMode() {
    return VoIPNumber.fileMode;
  }

  public boolean isFullyLoaded() {
    return fullyLoaded;
  }

  /**
   * Returns true if holiday mode is enabled
   * 
   * @return true if holiday mode is enabled
   */
  public boolean isHolidayModeEnabled() {
    return this.holidayModeEnabled;
  }

  /**
   * Sets the CallHandling
   * 
   * @param callRouting
   *          the callHandling
   */
  public void setCallHandling(CallRouting callRouting) {
    this.callHandling = callRouting;
  }

  /**
   * 
   * @param digits
   *          the digits to set
   */
  public void setDigits(String digits) {
    this.digits = digits;
  }

  /**
   * Sets the display id
   * 
   * @param displayId
   *          the displayId to set
   */
  public void setDisplayId(int displayId) {
    this.displayId = displayId;
  }

  /**
   * Sets the enabled flag
   * 
   * @param enabled
   *          the enabled flag
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public final void setFileMode(boolean fileMode) {
    VoIPNumber.fileMode = fileMode;
  }

  public void setFullyLoaded(boolean fullyLoaded) {
    this.fullyLoaded = fullyLoaded;
  }

  public void setHolidayModeEnabled(boolean holydayModeOn) {
    this.holidayModeEnabled = holydayModeOn;
  }

  /**
   * 
   * @param password
   *          the password to set
   */
  public void setPassword(String password) {
    this.password = password;
  }

  public void setRegistrationStatus(RegistrationStatus registrationStatus) {
    this.registrationStatus = registrationStatus;
  }

  /**
   * 
   * @param serviceProvider
   *          the serviceProvider to set
   */
  public void setServiceProvider(ServiceProviderEnum serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  /**
   * 
   * @param username
   *          the username to set
   */
  public void setUsername(String username) {
    this.username = username;
  }

  public List<Object> getUniqueDisplayNameList() {
    return uniqueDisplayNameList;
  }

  public void setUniqueDisplayNameList(List<Object> uniqueDisplayNameList) {
    this.uniqueDisplayNameList = uniqueDisplayNameList;
  }

  @Override
  public String toString() {
    // MessageFormat formats the boxed numbers with locale grouping, so a value of 1000 or more
    // would contain a separator.
    return TO_STRING.format(new Object[] { getBoxId(), getIndex() });
  }

  public void setMinTSDialNumber(int minTSDialNumber) {
    this.minTSDialNumber = minTSDialNumber;
  }

  public int getMinTSDialNumber() {
    return minTSDialNumber;
  }

  public String getMinRecommendedDigits() {
    return String.valueOf(minTSDialNumber);
  }

  public String getMaxRecommendedDigits() {
    // The upper end is minTSDialNumber plus the width of the location range. For example, with
    // minTSDialNumber 200 and a location range of 1 to 10, this gives 209.
    return String.valueOf(minTSDialNumber + Constants.MAX_VOIP_LOCATION - Constants.MIN_VOIP_LOCATION);
  }
}
