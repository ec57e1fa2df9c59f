/*
 * A class-of-service routing entry that combines an action, a carrier list, a runAlways flag and
 * the class-of-service entries it applies to. The action and its leading digits are stored
 * together as one database string, which LoadableAction parses and builds. Setting either part
 * clones the current action value and stores the copy. runAlways is kept inverted in the database.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableClassOfServiceList;
import com.welvotor.model.type.LoadableValue;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.List;

public class ClassOfServiceRoutingEntry {

    /**
     * Converts between the combined database string and a ClassOfServiceRoutingEntryAction. It
     * reaches the database through the outer entry's context, so it is only created by the Context
     * constructor.
     */
    private class LoadableAction extends LoadableValue<ClassOfServiceRoutingEntryAction> {

        // {0} = target key, {1} = leading digits
        private final MessageFormat FORMAT = new MessageFormat("ACTION_{0}_DIGITS{1}");

        public LoadableAction(Context context, String dbPath) {
            super(context, dbPath);
        }

        /**
         * For example, "ACTION_BLOCKCALLS_DIGITS9" gives target key "BLOCKCALLS" and digits "9".
         * No hunt group has that key, so the action stays BLOCKCALLS_TARGET. Any key that matches
         * no hunt group's target key also falls back to blocking calls. A string that does not
         * match the pattern, the empty string included, yields the empty default action.
         */
        @Override
        public ClassOfServiceRoutingEntryAction parseModelValue(String dbValue) {

            try {
                ConfigurationDb db = ClassOfServiceRoutingEntry.this.context.getDb();

                Object[] args = FORMAT.parse(dbValue);
                String targetKey = (String) args[0];
                Targetable action = ClassOfServiceRoutingEntryAction.BLOCKCALLS_TARGET;
                String leadingDigits = (String) args[1];

                List<HuntGroup> hgList = db.getHuntGroups().getHuntGroup();
                for (HuntGroup hg : hgList) {
                    if (hg.getTargetKey().equals(targetKey)) {
                        action = hg;
                        break;
                    }
                }

                return new ClassOfServiceRoutingEntryAction(leadingDigits, action);
            } catch (ParseException e) {
                return new ClassOfServiceRoutingEntryAction();
            }
        }

        /**
         * An action is written only when both a target and non-empty digits are present; otherwise
         * the empty string is written, and parsing maps that back to the default action. For
         * example, BLOCKCALLS_TARGET with "9" gives "ACTION_BLOCKCALLS_DIGITS9".
         */
        @Override
        public String buildDbValue(ClassOfServiceRoutingEntryAction modelValue) {
            String leadingDigits = modelValue.getLeadingDigits();
            Targetable action = modelValue.getAction();
            if (action != null && leadingDigits != null && leadingDigits.length() != 0) {
                Object[] args = new Object[] { modelValue.getAction().getTargetKey(), modelValue.getLeadingDigits() };
                return FORMAT.format(args);
            }

            return "";
        }

    }

    private final Context context;

    private final ValueHolder<ClassOfServiceRoutingEntryAction> action;
    /**
     * A plain list rather than a value holder, so it has no setter and is modified in place.
     */
    private final List<ClassOfServiceRoutingEntryCarrier> carrier;
    private final ValueHolder<Boolean> runAlways;
    private final ValueHolder<List<ClassOfServiceEntry>> cosAccess;

    public ClassOfServiceRoutingEntry() {
        this.context = null;

        // Starts with an empty action (digits "", no target), so getAction and getLeadingDigits
        // can dereference it without a database.
        action = new StaticValue<ClassOfServiceRoutingEntryAction>(new ClassOfServiceRoutingEntryAction());
        carrier = ModelHelper.createList("/db/classOfService/routing/entry/carrier", ClassOfServiceRoutingEntryCarrier.class);
        runAlways = new StaticValue<Boolean>();
        cosAccess = new StaticValue<List<ClassOfServiceEntry>>();
    }

    public ClassOfServiceRoutingEntry(Context context) {
        this.context = context;

        action = new LoadableAction(context, "/db/classOfService/routing/entry/action");
        carrier = ModelHelper.createList(context, "/db/classOfService/routing/entry/carrier", ClassOfServiceRoutingEntryCarrier.class);
        // The database holds the negation of the model flag in both directions. For example, model
        // true is written as the encoding of false. buildDbValue unboxes its argument, so it needs
        // a non-null value.
        runAlways = new LoadableBoolean(context, "/db/classOfService/routing/entry/runAlways") {
            @Override
            public String buildDbValue(Boolean modelValue) {
                return super.buildDbValue(Boolean.valueOf(!modelValue.booleanValue()));
            }

            @Override
            public Boolean parseModelValue(String dbValue) {
                return !super.parseModelValue(dbValue);
            }
        };
        cosAccess = new LoadableClassOfServiceList(context, "/db/classOfService/routing/entry/cosAccess");
    }

    public int getId() {
        if (context == null)
            return -1;
        return context.getContext("/db/classOfService/routing/entry");
    }

    /**
     * Returns null when the stored action has no target, as with the default action.
     */
    public Targetable getAction() {
        return action.getValue().getAction();
    }

    /**
     * The clone override shown builds a new object and never throws, so the catch only satisfies
     * the checked exception.
     */
    public void setAction(Targetable targetable) {
        // by cloning the EntryAction, the value holder receives a new value object

        try {
            ClassOfServiceRoutingEntryAction newval = action.getValue().clone();
            newval.setAction(targetable);
            this.action.setValue(newval);
        } catch (CloneNotSupportedException e) {
            // do nothing
        }
    }

    public String getLeadingDigits() {
        return action.getValue().getLeadingDigits();
    }

    public void setLeadingDigits(String leadingDigits) {
        // by cloning the EntryAction, the value holder receives a new value object

        try {
            ClassOfServiceRoutingEntryAction newval = action.getValue().clone();
            newval.setLeadingDigits(leadingDigits);
            this.action.setValue(newval);
        } catch (CloneNotSupportedException e) {
            // do nothing
        }
    }

    public List<ClassOfServiceRoutingEntryCarrier> getCarrier() {
        return carrier;
    }

    public Boolean getRunAlways() {
        return runAlways.getValue();
    }

    public void setRunAlways(Boolean runAlways) {
        this.runAlways.setValue(runAlways);
    }

    public List<ClassOfServiceEntry> getCosAccess() {
        return cosAccess.getValue();
    }

    public void setCosAccess(List<ClassOfServiceEntry> cosAccess) {
        this.cosAccess.setValue(cosAccess);
    }
}
