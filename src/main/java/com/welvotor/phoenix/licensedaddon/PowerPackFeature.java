/*
 * Describes the power pack add-on. Its data comes from the "powerPack" path element, and it falls
 * back to a system-wide scope. Its status text and the activate and buy flags are derived from the
 * highest state across boxes. Trying and uninstalling are always off.
 */
package com.welvotor.phoenix.licensedaddon;

public class PowerPackFeature extends TSFeature {
    public static final String NAME = "PowerPackFeature";
    /**
     * The same array is returned to every caller, so changing it would change the path elements
     * for every instance.
     */
    private static final String[] PATH_ELEMENTS = new String[] { "powerPack" };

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
        // Used only when no box reported a scope.
        return TSFeatureScope.SYSTEM_WIDE;
    }

    @Override
    public String getStatusString() {
        String status = "";
        // The highest state across boxes, or FEATURE_STATUS_FILE if none was loaded.
        TSFeatureStatus state = getCurrentState();

        // FEATURE_FULL_NOT_AVAILABLE has no case here, so it leaves status empty and the result is
        // "<html></html>".
        switch (state) {
        case FEATURE_STATUS_FILE:
            // Only the file state passes true as the first renderer argument.
            status = FeatureStatusRenderer.toUserFriendlyStr(true, this, state,
                    "NOT_APPLICABLE");
            break;
        case FEATURE_FULL_DISABLED:
            status = FeatureStatusRenderer.toUserFriendlyStr(false, this, state,
                    "Status_Disabled");
            break;
        case FEATURE_DEMO_NOT_AVAILABLE:
            status = FeatureStatusRenderer.toUserFriendlyStr(false, this, state, "Demo_Expired");
            break;
        case FEATURE_DEMO_AVAILABLE:
            status = FeatureStatusRenderer.toUserFriendlyStr(false, this, state, "Demo_Available");
            break;
        case FEATURE_DEMO_ACTIVE:
            status = FeatureStatusRenderer
                    .toUserFriendlyStr(false, this, state, "Demo_Remaining");
            break;
        case FEATURE_FULL_ACTIVE:
            status = FeatureStatusRenderer
                    .toUserFriendlyStr(false, this, state, "Status_Activated");
            break;
        case FEATURE_STATUS_NULL:
            status = FeatureStatusRenderer.toUserFriendlyStr(false, this, state,
                    "NOT_APPLICABLE");
            break;
        }

        return "<html>" + status + "</html>";
    }

    @Override
    public boolean isActivateEnabled() {
        // Activate is offered for the disabled and demo states, but not for the file, fully active
        // or null states.
        TSFeatureStatus state = getCurrentState();

        switch (state) {
        case FEATURE_STATUS_FILE:
            return false;
        case FEATURE_FULL_DISABLED:
            return true;
        case FEATURE_DEMO_NOT_AVAILABLE:
            return true;
        case FEATURE_DEMO_AVAILABLE:
            return true;
        case FEATURE_DEMO_ACTIVE:
            return true;
        case FEATURE_FULL_ACTIVE:
            return false;
        case FEATURE_STATUS_NULL:
            return false;
        }

        // Reached only for FEATURE_FULL_NOT_AVAILABLE, which has no case above.
        return false;
    }

    @Override
    public boolean isBuyEnabled() {
        TSFeatureStatus state = getCurrentState();

        // Buy is offered for every state except fully active, null and fully not available.
        switch (state) {
        case FEATURE_STATUS_FILE:
            return true;
        case FEATURE_FULL_DISABLED:
            return true;
        case FEATURE_DEMO_NOT_AVAILABLE:
            return true;
        case FEATURE_DEMO_AVAILABLE:
            return true;
        case FEATURE_DEMO_ACTIVE:
            return true;
        case FEATURE_FULL_ACTIVE:
            return false;
        case FEATURE_STATUS_NULL:
            return false;
        }

        return false;
    }

    @Override
    public boolean isTryEnabled() {
        return false;
    }

    @Override
    public boolean isUninstallable() {
        return false;
    }
}
