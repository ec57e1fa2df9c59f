/*
 * Adapts a HuntGroupEnum constant into a form-backing bean. Every getter, setter and helper here
 * forwards to the wrapped constant, so form bindings such as "coList", "type" or "overflow[0]"
 * read and write through it. It also exposes the constant's component filters and disable rules
 * through the two provider interfaces.
 */
package com.welvotor.phoenix.huntgroups;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesAudio.PSTN;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.model.HuntGroupMode;
import com.welvotor.phoenix.common.model.HuntGroupOverflow;
import com.welvotor.phoenix.common.model.HuntGroupType;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.model.DisableRulesProvider;

import java.util.List;
import java.util.Map;

class HuntGroupFormObject implements ComponentFilterProvider, DisableRulesProvider {

    /**
     * Never reassigned in this class, so every instance wraps HG_9 and reads and writes through
     * that one enum constant.
     */
    private HuntGroupEnum huntGroup = HuntGroupEnum.HG_9;

    public HuntGroupFormObject() {
    }

    /**
     * Orders by the wrapped constant's enum declaration order; this class does not itself
     * implement Comparable.
     */
    public final int compareTo(HuntGroupEnum o) {
        return huntGroup.compareTo(o);
    }

    /**
     * Two wrappers are equal when they wrap the same constant; any other argument is handed to the
     * constant's own equals.
     */
    public final boolean equals(Object other) {
        if (other instanceof HuntGroupFormObject) {
            return huntGroup == ((HuntGroupFormObject) other).huntGroup;
        }
        return huntGroup.equals(other);
    }

    public List<PSTN> getCoList() {
        return huntGroup.getCoList();
    }

    public final Class<HuntGroupEnum> getDeclaringClass() {
        return huntGroup.getDeclaringClass();
    }

    public int getDisplayName() {
        return huntGroup.getDisplayName();
    }
    
    public String getDisplayValue() {
    	return huntGroup.getDisplayValue();
    }

    public int getId() {
        return huntGroup.getId();
    }

    public String getLabel() {
        return huntGroup.getLabel();
    }

    public HuntGroupMode getMode() {
        return huntGroup.getMode();
    }

    /**
     * The array form backs the detail form's "overflow[0]" and "overflow[1]" combos, while
     * getOverflowList supplies their choices.
     */
    public HuntGroupOverflow[] getOverflow() {
        return huntGroup.getOverflow();
    }

    public List<HuntGroupOverflow> getOverflowList() {
        return huntGroup.getOverflowList();
    }

    public HuntGroupType getType() {
        return huntGroup.getType();
    }

    /**
     * Wrappers of the same constant get the same hash, matching the wrapper-to-wrapper case of
     * equals.
     */
    public final int hashCode() {
        return huntGroup.hashCode();
    }

    public boolean isActive() {
        return huntGroup.isActive();
    }

    public final String name() {
        return huntGroup.name();
    }

    public final int ordinal() {
        return huntGroup.ordinal();
    }

    public void setActive(boolean active) {
        huntGroup.setActive(active);
    }

    public void setCoList(List<PSTN> coList) {
        huntGroup.setCoList(coList);
    }

    public void setDisplayName(int displayName) {
        huntGroup.setDisplayName(displayName);
    }

    public void setLabel(String label) {
        huntGroup.setLabel(label);
    }

    public void setMode(HuntGroupMode mode) {
        huntGroup.setMode(mode);
    }

    public void setOverflow(HuntGroupOverflow[] overflow) {
        huntGroup.setOverflow(overflow);
    }

    public void setOverflowList(List<HuntGroupOverflow> list) {
        huntGroup.setOverflowList(list);
    }

    public void setType(HuntGroupType type) {
        huntGroup.setType(type);
    }

    public String toString() {
        return huntGroup.toString();
    }

    /**
     * Filters and disable rules come straight from the wrapped constant, so every instance returns
     * those of HG_9.
     */
    @Override
    public Map<String, ComponentFilter> getComponentFilters() {
        return huntGroup.getComponentFilters();
    }

    @Override
    public DisabledRule[] getDisableRules() {
        return huntGroup.getDisableRules();
    }

}
