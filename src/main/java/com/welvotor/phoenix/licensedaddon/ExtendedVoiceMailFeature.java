/*
 * Describes extended voicemail as a licensed feature tracked per box: getStateMap() from the
 * TSFeature base maps each box id to its own TSFeatureStatus, and the methods here combine those
 * states. getStatusString joins one rendered entry per box, and getActiveUnits collects the box
 * ids whose state passes isActiveStatus. isActivateEnabled and isBuyEnabled are true if any box's
 * state allows the action. When the map is empty, both action checks fall back to
 * getDefaultState() as a single entry, and a trial is never offered.
 */
package com.welvotor.phoenix.licensedaddon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExtendedVoiceMailFeature extends TSFeature {
    public static final String NAME = "ExtendedVoicemailFeature";
    private static final String[] PATH_ELEMENTS = new String[] { "extendedVoicemail" };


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
        // BOX_WIDE scope is why the methods here read getStateMap() rather than a single current
        // state.
        return TSFeatureScope.BOX_WIDE;
    }


    @Override
    public String getStatusString() {
        StringBuilder statusBuilder = new StringBuilder();
        Map<String, TSFeatureStatus> statuses = getStateMap();
        // Boxes are appended in the map's iteration order with no separator added here; an empty
        // map yields "<html></html>".
        for(String boxId : statuses.keySet()) {
            TSFeatureStatus status = statuses.get(boxId);
            switch(status) {
            case FEATURE_STATUS_FILE:
                // The status-file case is rendered without the box id, unlike every other case.
                statusBuilder.append(FeatureStatusRenderer.toUserFriendlyStr(true, this, status, "NOT_APPLICABLE"));
                break;
            case FEATURE_FULL_DISABLED:
                statusBuilder.append(FeatureStatusRenderer.toUserFriendlyStr(false, this, status, "Extended_Voicemail_Not_Active", boxId));
                break;
            case FEATURE_DEMO_NOT_AVAILABLE:
                statusBuilder.append(FeatureStatusRenderer.toUserFriendlyStr(false, this, status, "Extended_Voicemail_Not_Active", boxId));
                break;
            case FEATURE_DEMO_AVAILABLE:
                statusBuilder.append(FeatureStatusRenderer.toUserFriendlyStr(false, this, status, "Demo_Available", boxId));
                break;
            case FEATURE_DEMO_ACTIVE:
                // A running demo and a full license render the same Extended_Voicemail_Active
                // text.
                statusBuilder.append(FeatureStatusRenderer.toUserFriendlyStr(false, this, status, "Extended_Voicemail_Active", boxId));
                break;
            case FEATURE_FULL_ACTIVE:
                statusBuilder.append(FeatureStatusRenderer.toUserFriendlyStr(false, this, status, "Extended_Voicemail_Active", boxId));
                break;
            case FEATURE_STATUS_NULL:
                statusBuilder.append(FeatureStatusRenderer.toUserFriendlyStr(false, this, status, "NOT_APPLICABLE", boxId));
                break;
            }
        }
        return "<html>" + statusBuilder.toString() + "</html>";
    }


    /**
     * Collects the box ids whose state passes isActiveStatus, which is false for
     * FEATURE_FULL_ACTIVE: {A: FEATURE_FULL_ACTIVE, B: FEATURE_DEMO_ACTIVE} gives {B}. An empty
     * map gives an empty set, with no default-state fallback.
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
        // With no boxes known, the default state stands in; for example, a default of
        // FEATURE_DEMO_AVAILABLE enables activation.
        if(stateList.size() == 0) {
            stateList.add(getDefaultState());
        }
        boolean enabled = false;
        for(TSFeatureStatus currentStatus : stateList) {
            // Short-circuit OR: once one box allows activation, the remaining states are not
            // evaluated.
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
            // No case breaks before FEATURE_FULL_ACTIVE, so each of the first five states runs on
            // to the shared break with enabled set to true. FEATURE_FULL_ACTIVE and
            // FEATURE_STATUS_NULL leave it unchanged, so the states [FEATURE_FULL_ACTIVE,
            // FEATURE_DEMO_ACTIVE] give true.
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
        // False whatever the box states are.
        return false;
    }


    @Override
    public boolean isUninstallable() {
        return true;
    }

}
