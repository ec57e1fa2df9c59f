package com.welvotor.phoenix.licensedaddon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExtendedWarrantyFeature extends TSFeature {
    public static final String NAME = "ExtendedWarrantyFeature";
    private static final String[] PATH_ELEMENTS = new String[] { "extendedWarranty" };


    @Override
    public String getName() {
        return NAME;
    }


    @Override
    public String[] getPathElements() {
        return PATH_ELEMENTS;
    }


    @Override
    protected TSFeatureScope getDefaultScope() {
        // BOX_WIDE scope means the state is kept per box id in getStateMap() rather than as one
        // current state.
        return TSFeatureScope.BOX_WIDE;
    }


    @Override
    public String getStatusString() {
        StringBuilder statusBuilder = new StringBuilder();
        Map<String, TSFeatureStatus> statuses = getStateMap();
        // Entries are appended in the map's iteration order with nothing between them; no boxes
        // gives "<html></html>".
        for(String boxId : statuses.keySet()) {
            TSFeatureStatus status = statuses.get(boxId);
            switch(status) {
            case FEATURE_STATUS_FILE:
                // Only this case uses the general toUserFriendlyStr, passing true and no box id;
                // every other case goes through toEWUserFriendlyStr with the box id.
                statusBuilder.append(FeatureStatusRenderer.toUserFriendlyStr(true, this, status, "NOT_APPLICABLE"));
                break;
            case FEATURE_FULL_DISABLED:
                // A disabled state and an expired demo both render as EW_No_Warranty.
                statusBuilder.append(FeatureStatusRenderer.toEWUserFriendlyStr(false, this, status, "EW_No_Warranty", boxId));
                break;
            case FEATURE_DEMO_NOT_AVAILABLE:
                statusBuilder.append(FeatureStatusRenderer.toEWUserFriendlyStr(false, this, status, "EW_No_Warranty", boxId));
                break;
            case FEATURE_DEMO_AVAILABLE:
                statusBuilder.append(FeatureStatusRenderer.toEWUserFriendlyStr(false, this, status, "Demo_Available", boxId));
                break;
            case FEATURE_DEMO_ACTIVE:
                // A running demo and a full license both render as EW_Warranty_Active.
                statusBuilder.append(FeatureStatusRenderer.toEWUserFriendlyStr(false, this, status, "EW_Warranty_Active", boxId));
                break;
            case FEATURE_FULL_ACTIVE:
                statusBuilder.append(FeatureStatusRenderer.toEWUserFriendlyStr(false, this, status, "EW_Warranty_Active", boxId));
                break;
            case FEATURE_STATUS_NULL:
                statusBuilder.append(FeatureStatusRenderer.toEWUserFriendlyStr(false, this, status, "NOT_APPLICABLE", boxId));
                break;
            }
        }
        return "<html>" + statusBuilder.toString() + "</html>";
    }


    /**
     * Returns the box ids whose state passes isActiveStatus; for {A: FEATURE_DEMO_AVAILABLE, B:
     * FEATURE_STATUS_NULL} the result is {A}. An empty state map gives an empty set, because the
     * default-state fallback applies only to the action checks.
     */
    public Set<String> getActiveUnits() {
        Set<String> activeUnits = new HashSet<String>();
        Map<String, TSFeatureStatus> stateMap = getStateMap();
        for(String unitId : stateMap.keySet()) {
            if(isActiveStatus(stateMap.get(unitId))) {
                activeUnits.add(unitId);
            }
        }

        return activeUnits;
    }


    @Override
    public boolean isActivateEnabled() {
        List<TSFeatureStatus> stateList = new ArrayList<TSFeatureStatus>(getStateMap().values());
        // An empty state map is replaced by the single default state, so the answer then depends
        // only on getDefaultState().
        if(stateList.size() == 0) {
            stateList.add(getDefaultState());
        }
        boolean enabled = false;
        for(TSFeatureStatus currentStatus : stateList) {
            // Once enabled is true, the OR short-circuits and later states are not checked.
            enabled = enabled || isActiveStatus(currentStatus);
        }

        return enabled;
    }


    /**
     * True for the disabled state and the three demo states, and false for the status-file, fully
     * active and null states.
     */
    private boolean isActiveStatus(TSFeatureStatus status) {
        boolean active = false;

        switch(status) {
        case FEATURE_STATUS_FILE:
            active = false;
            break;
        case FEATURE_FULL_DISABLED:
            active = true;
            break;
        case FEATURE_DEMO_NOT_AVAILABLE:
            active = true;
            break;
        case FEATURE_DEMO_AVAILABLE:
            active = true;
            break;
        case FEATURE_DEMO_ACTIVE:
            active = true;
            break;
        case FEATURE_FULL_ACTIVE:
            active = false;
            break;
        case FEATURE_STATUS_NULL:
            active = false;
            break;
        }
        return active;
    }


    @Override
    public boolean isBuyEnabled() {
        List<TSFeatureStatus> stateList = new ArrayList<TSFeatureStatus>(getStateMap().values());
        if(stateList.size() == 0) {
            stateList.add(getDefaultState());
        }
        boolean enabled = false;
        for(TSFeatureStatus currentStatus : stateList) {
            // The first five cases have no break and run down to the shared break, each leaving
            // enabled true. FEATURE_FULL_ACTIVE and FEATURE_STATUS_NULL change nothing, so one
            // buyable box enables the action: [FEATURE_STATUS_NULL, FEATURE_FULL_DISABLED] gives
            // true.
            switch(currentStatus) {
            case FEATURE_STATUS_FILE:
                enabled = true;
            case FEATURE_FULL_DISABLED:
                enabled = true;
            case FEATURE_DEMO_NOT_AVAILABLE:
                enabled = true;
            case FEATURE_DEMO_AVAILABLE:
                enabled = true;
            case FEATURE_DEMO_ACTIVE:
                enabled = true;
            case FEATURE_FULL_ACTIVE:
            case FEATURE_STATUS_NULL:
                break;
            }
        }

        return enabled;
    }


    @Override
    public boolean isTryEnabled() {
        // No trial is offered in any state.
        return false;
    }


    @Override
    public boolean isUninstallable() {
        return true;
    }

}
