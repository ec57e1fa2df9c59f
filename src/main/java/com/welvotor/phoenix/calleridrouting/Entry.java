/*
 * One caller id routing entry: a fixed slot number plus match type, number, routing schema option
 * and tag, together with the form rules that apply to them. Disable rules, input filters and
 * validation rules are built here for the binding framework. The uniqueness rule reads every entry
 * through a static list that CallerIdLoader publishes after loading.
 */
package com.welvotor.phoenix.calleridrouting;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.constraints.UniqueValueConstraint;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.support.DefaultRulesSource;

public class Entry implements DisableRulesProvider, ComponentFilterProvider, ValidationRulesProvider {

    /**
     * Slot index fixed at construction; CallerIdLoader uses 1 to 200, and the default constructor
     * uses -1.
     */
    private final int entry;

    private MatchType matchType = MatchType.CID_BLANK_VALUE;
    private String number = "";
    private RoutingSchemaOption routingSchemaOption = RoutingSchemaOption.IGNORE_CALLER_ID;
    private String tag;
    /**
     * Static, so one list serves every entry; it starts empty, so getAllEntries returns null until
     * setAllEntries is called.
     */
    private static WeakReference<List<Entry>> allEntries = new WeakReference<List<Entry>>(null);

    /**
     * Default constructor.
     */
    public Entry() {
        this(-1);
    }

    public Entry(int entry) {
        this.entry = entry;
    }

    public int getEntry() {
        return entry;
    }

    public MatchType getMatchType() {
        return matchType;
    }

    public String getNumber() {
        return number;
    }

    public RoutingSchemaOption getRoutingSchemaOption() {
        return routingSchemaOption;
    }

    public String getTag() {
        return tag;
    }

    public void setMatchType(MatchType matchType) {
        this.matchType = matchType;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setRoutingSchemaOption(RoutingSchemaOption routingSchemaOption) {
        this.routingSchemaOption = routingSchemaOption;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * These three match types are the ones NumberMatchSplitter stores with an empty number, and
     * each rule ties number to matchType for one of them.
     */
    private static final DisabledRule[] disabledRules = {new DisabledRule("number", "matchType", MatchType.CID_BLANK_VALUE),
            new DisabledRule("number", "matchType", MatchType.OUT_OF_AREA), new DisabledRule("number", "matchType", MatchType.PRIVATE_OR_BLOCKED)};

    public DisabledRule[] getDisableRules() {
        return disabledRules;
    }

    public Map<String, ComponentFilter> getComponentFilters() {
        // A new map is built on each call, so one caller cannot alter the filters another caller
        // receives.
        Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();
        // Tag and number are limited to 24 characters
        filters.put("tag", new LimitedDigitTextComponentFilter(24).disableCharRangeCheck());
        filters.put("number", new LimitedDigitTextComponentFilter(24).disableCharRangeCheck());
        return filters;
    }

    public RulesSource getValidationRules() {
        DefaultRulesSource source = new DefaultRulesSource();
        Rules rules = new Rules(getClass());

        rules.add(new NotEmptyConstraint("number"));
        // The pair of number and matchType must be unique; the other two arguments name this
        // class's allEntries and entry properties.
        rules.add(new UniqueValueConstraint(new String[] { "number", "matchType" }, "allEntries", "entry"));

        source.addRules(rules);
        return source;
    }

    // Used by UniqueValueConstraint to check for existing entries
    public List<Entry> getAllEntries() {
        // Null before setAllEntries runs, or once the published list is no longer reachable
        // elsewhere.
        return allEntries.get();
    }

    // Used by CallerIdLoader to provide the entries for the above constraint
    public static void setAllEntries(List<Entry> list) {
        // Replaces the reference for every Entry at once.
        allEntries = new WeakReference<List<Entry>>(list);
    }
}
