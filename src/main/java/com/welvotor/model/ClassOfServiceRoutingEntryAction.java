/*
 * A value pair of leading digits and a Targetable action, used by routing entries. It also defines
 * a shared target that stands for blocking calls.
 */
package com.welvotor.model;

import org.springframework.context.MessageSourceResolvable;

public class ClassOfServiceRoutingEntryAction implements Cloneable {

    /**
     * A fixed target that is always active and has the key "BLOCKCALLS". Its display text comes
     * from a message code, since it has no default message.
     */
    private static class BlockCallsTarget implements Targetable, MessageSourceResolvable {

        public boolean isTargetActive() {
            return true;
        }

        public String getTargetKey() {
            return "BLOCKCALLS";
        }

        public String[] getCodes() {
            return new String[] { "COS_Routing_Action_BlockedCalls" };
        }

        public Object[] getArguments() {
            return null;
        }

        public String getDefaultMessage() {
            return null;
        }
    }

    public static final Targetable BLOCKCALLS_TARGET = new BlockCallsTarget();

    private String leadingDigits;
    private Targetable action;

    public ClassOfServiceRoutingEntryAction() {
        leadingDigits = "";
        action = null;
    }

    public ClassOfServiceRoutingEntryAction(String leadingDigits, Targetable action) {
        this.leadingDigits = leadingDigits;
        this.action = action;
    }

    public String getLeadingDigits() {
        return leadingDigits;
    }

    public void setLeadingDigits(String leadingDigits) {
        this.leadingDigits = leadingDigits;
    }

    public Targetable getAction() {
        return action;
    }

    public void setAction(Targetable action) {
        this.action = action;
    }

    /**
     * Builds a new instance rather than calling super.clone, copying the digits and sharing the
     * same Targetable reference.
     */
    @Override
    protected ClassOfServiceRoutingEntryAction clone() throws CloneNotSupportedException {
        return new ClassOfServiceRoutingEntryAction(leadingDigits, action);
    }
}
