/*
 * Keeps one ModePage per Mode and builds a single class-wide array of DisabledRule entries that
 * link form property paths to source fields and values. The paths come from three MessageFormat
 * patterns filled with a mode name, a tab name and a position from 0 to 2. Rules are made only for
 * MODENAME1 and MODENAME2, across all four tabs. Each rule ties a handler or ring-count path
 * either to an earlier handler (using TerminatingComparator), to the answered announcement with
 * CONNECT, or to "enabled" with false.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.callcascade.TerminatingComparator;
import com.welvotor.phoenix.model.DisableRulesProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CallHandlingOptions implements DisableRulesProvider, DelayedLoadable {

    /**
     * sortedValues returns a new array in declaration order on each call. initializeDisableRules
     * writes the same tab names as string literals, so renaming a constant breaks the rule paths.
     */
    public enum CallHandlingTab {
        busy, noAnswer, answered, dnd;
        public static CallHandlingTab[] sortedValues() {
            return new CallHandlingTab[] { busy, noAnswer, answered, dnd };
        }
    }

    /**
     * getDbIndex counts from one, so MODENAME1 gives 1 and MODENAME3 gives 3.
     */
    public enum Mode {
        MODENAME1, MODENAME2, MODENAME3;
        public int getDbIndex() {
            return ordinal() + 1;
        }
    }

    private static final MessageFormat actionFormat = new MessageFormat(
        "callHandlingOptions.modes[{0}].tabs[{1}].handlers[{2}]");
    private static final MessageFormat annRuleFormat = new MessageFormat(
        "callHandlingOptions.modes[{0}].tabs[answered].announcement");
    private static final MessageFormat ringsFormat = new MessageFormat(
        "callHandlingOptions.modes[{0}].tabs[{1}].ringCounts[{2}]");

    /**
     * Shared by every instance and built on the first getDisableRules call, then reused.
     */
    private static DisabledRule[] disabledRules;

    private boolean fullyLoaded = false;
    private EnumMap<Mode, ModePage> modes = new EnumMap<Mode, ModePage>(Mode.class);
    private Object[] formatArgs;

    public DisabledRule[] getDisableRules() {
        if (null == disabledRules) {
            initializeDisableRules();
        }
        return disabledRules;
    }

    public Object[] getFormatArgs() {
        return formatArgs;
    }

    /**
     * Fills the map with a new ModePage for each mode only when it is empty, then returns the live
     * map, so callers edit the stored pages directly.
     */
    public Map<Mode, ModePage> getModes() {
        if (modes.isEmpty()) {
            for (Mode mode : Mode.values()) {
                modes.put(mode, new ModePage());
            }
        }
        return modes;
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    public void setFormatArgs(Object[] formatArgs) {
        this.formatArgs = formatArgs;
    }

    public void setFullyLoaded(boolean fullyLoaded) {
        this.fullyLoaded = fullyLoaded;
    }

    /**
     * Adds six rules: for each position from 0 to 2, one for ringCounts[i] and one for
     * handlers[i], each linked to "enabled" with false.
     */
    private void addCallCascadeGeneralDisableRules(List<DisabledRule> rules, String modeName, String tabName) {
        for (int i = 0; i < 3; ++i) {
            rules.add(new DisabledRule(ringsFormat.format(new Object[] { modeName, tabName, i }), "enabled",
                    Boolean.valueOf(false)));
            rules.add(new DisabledRule(actionFormat.format(new Object[] { modeName, tabName, i }), "enabled",
                    Boolean.valueOf(false)));
        }
    }

    /**
     * Runs with disableLine 0 and then 1, so each tab gets 6 cascade rules plus the 6 general
     * rules, 12 in all.
     */
    private void addCallCascadeRules(List<DisabledRule> rules, String modeName, String tabName) {

        for (int i = 0; i < 2; ++i) {
            addCallCascadeRules(rules, modeName, tabName, i);
        }

        addCallCascadeGeneralDisableRules(rules, modeName, tabName);

    }

    /**
     * Example with disableLine 0: the source is handlers[0], and the targets are handlers[1],
     * ringCounts[1], handlers[2] and ringCounts[2], giving 4 rules. With disableLine 1, lineNumber
     * becomes 3 after the increment, so only handlers[2] and ringCounts[2] are added.
     */
    private void addCallCascadeRules(List<DisabledRule> rules, String modeName, String tabName, int disableLine) {
        int lineNumber = disableLine+1;
        String disableField = actionFormat.format(new Object[] { modeName, tabName, disableLine });

        DisabledRule rule = new DisabledRule(actionFormat.format(new Object[] { modeName, tabName, lineNumber }),
                disableField, Boolean.valueOf(true), TerminatingComparator.getInstance());

        rules.add(rule);

        rule = new DisabledRule(ringsFormat.format(new Object[] { modeName, tabName, lineNumber }), disableField,
                Boolean.valueOf(true), TerminatingComparator.getInstance());

        rules.add(rule);

        lineNumber += 1;
        // Keeps the index below 3, the number of handler positions each tab has.
        if (lineNumber < 3) {
            rule = new DisabledRule(actionFormat.format(new Object[] { modeName, tabName, lineNumber }), disableField,
                    Boolean.valueOf(true), TerminatingComparator.getInstance());

            rules.add(rule);

            rule = new DisabledRule(ringsFormat.format(new Object[] { modeName, tabName, lineNumber }), disableField,
                    Boolean.valueOf(true), TerminatingComparator.getInstance());

            rules.add(rule);
        }

    }

    /**
     * Per mode this adds 4 tabs × 12 rules, then 6 answered-tab rules, then 1 announcement rule,
     * for 55; the two modes give 110. MODENAME3 gets none.
     */
    private void initializeDisableRules() {
        List<DisabledRule> rules = new ArrayList<DisabledRule>();
        String[] ruleModes = new String[] { "MODENAME1", "MODENAME2" };
        String[] ruleTabs = new String[] { "busy", "noAnswer", "answered", "dnd" };

        for (String mode : ruleModes) {
            for (String tab : ruleTabs) {
                addCallCascadeRules(rules, mode, tab);
            }
            String sourceField = annRuleFormat.format(new Object[] { mode });

            // Links each answered handler and its ring count to the announcement field with
            // CONNECT, 6 rules per mode.
            for (int i = 0; i < 3; ++i) {
                String actionField = actionFormat.format(new Object[] { mode, "answered", i });
                String ringsField = ringsFormat.format(new Object[] { mode, "answered", i });
                DisabledRule rule = new DisabledRule(actionField, sourceField, AnsweredAction.CONNECT);
                rules.add(rule);
                rule = new DisabledRule(ringsField, sourceField, AnsweredAction.CONNECT);
                rules.add(rule);

            }

            rules.add(new DisabledRule(sourceField, "enabled", Boolean.valueOf(false)));
        }

        disabledRules = rules.toArray(new DisabledRule[0]);
    }

}
