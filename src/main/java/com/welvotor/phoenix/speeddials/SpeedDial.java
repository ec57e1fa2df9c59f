/*
 * Bean for one speed dial slot, holding its id, active flag, names, number, hunt group, dial plan
 * mode and a list used by the display name uniqueness check. Besides the accessors, it gives the
 * form framework three rule sets. Disable rules depend on the active flag. Validation rules check
 * the number and display name. Per-field keystroke filters limit what can be typed. The filters
 * and validation rules are built anew on each call, while the disable rules are one shared static
 * array.
 */
package com.welvotor.phoenix.speeddials;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.ui.filters.AndTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.LimitedValueNumberTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.PhoneNumberTextComponentFilter;
import com.welvotor.phoenix.constraints.DisplayNameConstraint;
import com.welvotor.phoenix.constraints.PhoneNumberConstraint;
import com.welvotor.phoenix.constraints.UniqueDisplayNameConstraint;
import com.welvotor.phoenix.constraints.WrappingPropertyConstraint;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.model.ChangeSupportModel;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.factory.Constraints;
import org.springframework.rules.support.DefaultRulesSource;

public class SpeedDial extends ChangeSupportModel 
        implements DisableRulesProvider, ValidationRulesProvider, ComponentFilterProvider { 
    
    /**
     * These limits are passed to the text filters in getComponentFilters for first name, last name
     * and number.
     */
    public final static int FIRST_NAME_MAX_LEN = 24;
    public final static int LAST_NAME_MAX_LEN = 24;
    public final static int NUMBER_MAX_LEN = 19;
    
    private Integer id;
    private boolean active = false;
    private String displayName = "";
    private String lastName = "";
    private String firstName = "";
    private String number = "";
    private HuntGroupEnum huntGroup = null;
    /**
     * Values that UniqueDisplayNameConstraint compares displayName against.
     */
    private List<Object> uniqueDisplayNameList;
    private DialPlanMode dialPlanMode;
    
    /**
     * An id of -1 marks a speed dial built without an id.
     */
    public SpeedDial() {
        this.id = -1;
    }

    public SpeedDial(int id) {
        this.id = id;
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public HuntGroupEnum getHuntGroup() {
        return huntGroup;
    }

    public void setHuntGroup(HuntGroupEnum huntGroup) {
        this.huntGroup = huntGroup;
    }
    
    public List<Object> getUniqueDisplayNameList() {
        return uniqueDisplayNameList;
    }

    public void setUniqueDisplayNameList(List<Object> uniqueDisplayNameList) {
        this.uniqueDisplayNameList = uniqueDisplayNameList;
    }
    
    public DialPlanMode getDialPlanMode() {
        return this.dialPlanMode;
    }

    public void setDialPlanMode(DialPlanMode dialPlanMode) {
        this.dialPlanMode = dialPlanMode;
    }
    
    // ----------------------------------------
    // BEGIN: DisableRulesProvider interface
    // ----------------------------------------

    private static DisabledRule[] disabledRules = { 
        new DisabledRule("lastName", "active", Boolean.FALSE),
        new DisabledRule("firstName", "active", Boolean.FALSE),
        new DisabledRule("number", "active", Boolean.FALSE),
        new DisabledRule("huntGroup", "active", Boolean.FALSE)
    };

    /**
     * Each rule ties its field to active being Boolean.FALSE; displayName has no rule. The same
     * static array is returned every time, so all callers share it.
     */
    @Override
    public DisabledRule[] getDisableRules() {
        return SpeedDial.disabledRules;
    }

    // ----------------------------------------
    // END: DisableRulesProvider interface
    // ----------------------------------------

    // ----------------------------------------
    // BEGIN: ValidationRulesProvider interface
    // ----------------------------------------

    @Override
    public RulesSource getValidationRules() {
        DefaultRulesSource source = new DefaultRulesSource();
        // Rules are keyed to getClass(), so a subclass instance registers them under its own
        // class.
        Rules rules = new Rules(getClass());
        Constraints constraints = Constraints.instance();
        rules.add(new PhoneNumberConstraint("number"));
        rules.add(new DisplayNameConstraint(DisplayNameType.SPEED_DIAL, "displayName", "dialPlanMode"));
        // The uniqueness check carries a WrappingPropertyConstraint on active equal to
        // Boolean.TRUE, which ties it to the active flag.
        rules.add(new UniqueDisplayNameConstraint(DisplayNameType.SPEED_DIAL, "displayName", "uniqueDisplayNameList",
                new WrappingPropertyConstraint("active", constraints.eq(Boolean.TRUE))));
        source.addRules(rules);

        return source;
    }

    // ----------------------------------------
    // END: ValidationRulesProvider interface
    // ----------------------------------------

    // ----------------------------------------
    // BEGIN: ComponentFilterProvider interface
    // ----------------------------------------

    @Override
    public Map<String, ComponentFilter> getComponentFilters() {
        Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();
        // Display names are whole numbers from 0 to 99999 with an optional leading asterisk, as
        // checked by DisplayNameComponentFilter.
        filters.put("displayName", new DisplayNameComponentFilter(0, 99999));
        filters.put("firstName", new LimitedDigitTextComponentFilter(FIRST_NAME_MAX_LEN));
        filters.put("lastName", new LimitedDigitTextComponentFilter(LAST_NAME_MAX_LEN));
        // The number must pass both the phone number character filter and the 19-character limit.
        filters.put("number", new AndTextComponentFilter(
                new PhoneNumberTextComponentFilter(), new LimitedDigitTextComponentFilter(NUMBER_MAX_LEN)));
        return filters;
    }

    // ----------------------------------------
    // END: ComponentFilterProvider interface
    // ----------------------------------------

    private class DisplayNameComponentFilter extends LimitedValueNumberTextComponentFilter {

        public DisplayNameComponentFilter(int minValue, int maxValue) {
            super(minValue, maxValue);
        }

        /**
         * Judges the text as it would read after inserting input at offset. For example, "*12"
         * becomes "12", parses to 12 and is accepted. "*" alone becomes empty and is accepted, so
         * typing can begin. "05" is rejected for its leading zero, and so is "0" alone despite the
         * minimum of 0. "100000" exceeds 99999 and is rejected. A letter, or a value too large for
         * int, fails parseInt and returns false.
         */
        @Override
        public boolean isValidInput(char input, String currentText, int offset) {
            try {
                String fullStr = constructFullString(input, currentText, offset);

                if (fullStr.startsWith("*")) {
                    fullStr = fullStr.substring(1);
                }

                if (fullStr.length() == 0) {
                    return true;
                }

                if (fullStr.startsWith("0")) {
                    return false;
                }

                int val = Integer.parseInt(fullStr);
                if ((val > getMaxValue()) || (val < getMinValue())) {
                    return false;
                }

                return true;
            }
            catch (NumberFormatException ex) {
                return false;
            }
        }
    }
}
