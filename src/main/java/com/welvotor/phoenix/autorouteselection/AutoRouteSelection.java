/*
 * Holds one auto route selection entry, made of leading digits, an action, two carrier codes each
 * with a time, and a runAlways flag. It also gives its form the disable rules, validation rules
 * and per-field input filters for those fields. Array fields are addressed by property paths such
 * as "carrierCode[1]", so the rules and filters rely on both arrays keeping exactly two slots.
 * arsList is the sibling list that the uniqueness rule reads by property name.
 */
package com.welvotor.phoenix.autorouteselection;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.model.HuntGroupOptions;
import com.welvotor.phoenix.common.ui.filters.AndTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.CustomCharTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.constraints.IfThenConstraint;
import com.welvotor.phoenix.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.constraints.UniqueValueConstraint;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.support.DefaultRulesSource;

public class AutoRouteSelection implements DisableRulesProvider, ValidationRulesProvider, ComponentFilterProvider {

    private int id;
    private String leadingDigits;
    /**
     * An action built with false has no hunt group and is not Block Calls, so its toString is "".
     * Because equals compares toString results, it equals any other such empty action.
     */
    private AutoRouteSelectionAction action = new AutoRouteSelectionAction(false);
    /**
     * Slot 0 and slot 1 match the "[0]" and "[1]" property paths used below, and carrierTime is
     * paired with these codes by index.
     */
    private String[] carrierCode = { "", "" };
    private Date[] carrierTime = { new Date(), new Date() };
    private boolean runAlways = true;

    /**
     * Read only by name, through the "arsList" path passed to UniqueValueConstraint.
     */
    private List<AutoRouteSelection> arsList;

    public AutoRouteSelection() {
        super();
    }

    public AutoRouteSelection(int id, HuntGroupOptions huntGroupOptions) {
        super();
        this.id = id;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the leadingDigits
     */
    public String getLeadingDigits() {
        return leadingDigits;
    }

    /**
     * @param leadingDigits
     *            the leadingDigits to set
     */
    public void setLeadingDigits(String leadingDigits) {
        this.leadingDigits = leadingDigits;
    }

    /**
     * @return the action
     */
    public AutoRouteSelectionAction getAction() {
        return action;
    }

    /**
     * @param action
     *            the action to set
     */
    public void setAction(AutoRouteSelectionAction action) {
        this.action = action;
    }

    /**
     * @return the carrierCode
     */
    public String[] getCarrierCode() {
        return carrierCode;
    }

    /**
     * @param carrierCode
     *            the carrierCode to set
     */
    public void setCarrierCode(String[] carrierCode) {
        this.carrierCode = carrierCode;
    }

    /**
     * @return the carrierTime
     */
    public Date[] getCarrierTime() {
        return carrierTime;
    }

    /**
     * @param carrierTime
     *            the carrierTime to set
     */
    public void setCarrierTime(Date[] carrierTime) {
        this.carrierTime = carrierTime;
    }

    /**
     * @return the runAlways
     */
    public boolean isRunAlways() {
        return runAlways;
    }

    /**
     * @param runAlways
     *            the runAlways to set
     */
    public void setRunAlways(boolean runAlways) {
        this.runAlways = runAlways;
    }

    public List<AutoRouteSelection> getArsList() {
    	return arsList;
    }
    
    public void setArsList( List<AutoRouteSelection> arsList ) {
    	this.arsList = arsList;
    }
    
    /**
     * Shared by all instances. Each entry pairs a field path with a controlling property and a
     * value. The first five entries are keyed on an action equal to Block Calls. Since action
     * equality compares toString, any block-calls action matches. The next three entries are keyed
     * on runAlways being false, and carrierCode[0] is not among them. The last seven entries cover
     * every edited field and are keyed on "..enabled" being false.
     */
    private static DisabledRule[] disabledRules = {
            new DisabledRule( "carrierCode[0]", "action", new AutoRouteSelectionAction(true)),
            new DisabledRule( "carrierTime[0]", "action", new AutoRouteSelectionAction(true)),
            new DisabledRule( "carrierCode[1]", "action", new AutoRouteSelectionAction(true)),
            new DisabledRule( "carrierTime[1]", "action", new AutoRouteSelectionAction(true)),
            new DisabledRule( "runAlways", "action", new AutoRouteSelectionAction(true)),
            new DisabledRule( "carrierTime[0]", "runAlways", false),
            new DisabledRule( "carrierCode[1]", "runAlways", false),
            new DisabledRule( "carrierTime[1]", "runAlways", false),
            new DisabledRule( "leadingDigits", "..enabled", false),
            new DisabledRule( "action", "..enabled", false),
            new DisabledRule( "carrierCode[0]", "..enabled", false),
            new DisabledRule( "carrierTime[0]", "..enabled", false),
            new DisabledRule( "carrierCode[1]", "..enabled", false),
            new DisabledRule( "carrierTime[1]", "..enabled", false),
            new DisabledRule( "runAlways", "..enabled", false)
    };
    
    /**
     * Returns the same static array each time, so a caller that changes an element changes it for
     * every entry.
     */
    public DisabledRule[] getDisableRules() {
        return disabledRules;
    }
    
    /**
     * A new rule source is built on each call, so the rules hold no state between validations.
     */
    public RulesSource getValidationRules() {
        DefaultRulesSource source = new DefaultRulesSource();

        Rules rules = new Rules(this.getClass());

        // Applies whatever the other fields hold, so an entry with an empty second carrier code
        // always fails this rule.
        rules.add(new NotEmptyConstraint("carrierCode[1]"));
        
        // The uniqueness check runs only when leadingDigits is non-empty. It checks the pair of
        // leadingDigits and action across arsList and passes "id" as the identifying property. For
        // example, two entries with "123" and the same hunt group action collide, while "123" with
        // two different actions does not.
        rules.add( new IfThenConstraint(
        		new NotEmptyConstraint( "leadingDigits" ),
        		new UniqueValueConstraint( new String[] { "leadingDigits", "action" }, "arsList", "id" )
        ) );
        
        source.addRules(rules);
        return source;
    }
    
    /**
     * A new map is built on each call. Its keys are the same property paths the form binds, so a
     * filter attaches only when the path matches exactly.
     */
    public Map<String, ComponentFilter> getComponentFilters() {
        final Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();
        // Leading digits accept only the digits and '*', and LimitedDigitTextComponentFilter is
        // given 11.
        filters.put("leadingDigits", new AndTextComponentFilter(
                new CustomCharTextComponentFilter(new char[] { '0', '1', '2', '3',
                        '4', '5', '6', '7', '8', '9', '*' }),
                new LimitedDigitTextComponentFilter(11)));
        
        // Carrier codes also accept '#', ',' and 'w', with a limit of 24. Both slots get identical
        // filters.
        filters.put("carrierCode[0]", new AndTextComponentFilter(
                new CustomCharTextComponentFilter(new char[] { '0', '1', '2', '3',
                        '4', '5', '6', '7', '8', '9', '*', '#', ',', 'w' }),
                new LimitedDigitTextComponentFilter(24)));
        filters.put("carrierCode[1]", new AndTextComponentFilter(
                new CustomCharTextComponentFilter(new char[] { '0', '1', '2', '3',
                        '4', '5', '6', '7', '8', '9', '*', '#', ',', 'w' }),
                new LimitedDigitTextComponentFilter(24)));
        return filters;
    }
    
}
