package com.welvotor.phoenix.autorouteselection;

import com.welvotor.phoenix.common.model.HuntGroupEnum;

/**
 * Either a hunt group or a Block Calls flag. When a hunt group is set, it takes priority over the
 * flag.
 */
public class AutoRouteSelectionAction {

    private HuntGroupEnum associatedHuntGroup = null;
    private boolean isBlockCalls = false;

    public AutoRouteSelectionAction(boolean isBlockedCalls) {
        this.isBlockCalls = isBlockedCalls;
    }

    public AutoRouteSelectionAction(HuntGroupEnum associatedHuntGroup) {
        this.associatedHuntGroup = associatedHuntGroup;
    }

    /**
     * This text is also what equality is based on. A hunt group shows its display value, Block
     * Calls shows "Block Calls", and otherwise the result is "".
     */
    public String toString() {
        if (associatedHuntGroup == null) {
            if (isBlockCalls) {
                return "Block Calls";
            }
            return "";
        }
        return associatedHuntGroup.getDisplayValue();
    }

    /**
     * Two actions count as equal when their text matches, so every action with no hunt group and
     * no block flag is equal to every other one. hashCode is not overridden.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AutoRouteSelectionAction) {
            AutoRouteSelectionAction action = (AutoRouteSelectionAction) obj;
            return toString().equals(action.toString());
        }
        return false;
    }

    /**
     * Is this a "Block Calls" action?
     *
     * @return true if this action indicates that the calls should be blocked
     */
    public boolean isBlockCallsAction() {
        return (isBlockCalls && associatedHuntGroup == null);
    }

    /**
     * Does this action have an associated hunt group?
     *
     * @return true if this action has an associated hunt group
     */
    public boolean hasHuntGroup() {
        return (associatedHuntGroup != null);
    }

    /**
     * Returns the hunt groups's id if one exist. throws a UnsupportedOperationException if none exists.
     */
    public String getHuntGroupString() {
        if (associatedHuntGroup != null) {
            return associatedHuntGroup.toString();
        } else {
            throw new UnsupportedOperationException(
                    "Auto route selection action is Block Calls - cannot retrieve hunt group id");
        }
    }
}
