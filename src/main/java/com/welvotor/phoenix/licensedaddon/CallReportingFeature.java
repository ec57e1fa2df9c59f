/*
 * Describes the call reporting add-on as a licensed feature with a single system-wide state, read
 * from getCurrentState() in the TSFeature base and mapped through switches. The status text is
 * built exactly as in AttendantConsoleFeature. It differs from that class in two ways: it is
 * marked not uninstallable, and it offers actions in more states. Activate, buy and try are each
 * enabled for every listed state except FEATURE_FULL_ACTIVE and FEATURE_STATUS_NULL.
 */
package com.welvotor.phoenix.licensedaddon;

public class CallReportingFeature extends TSFeature {
    public static final String NAME = "CallReportingFeature";
    /**
     * Two path elements, where the other features in this package use one; the same array instance
     * is returned on every call.
     */
    private static final String[] PATH_ELEMENTS = new String[]{"callReporting1", "callReporting2"};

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
        return TSFeatureScope.SYSTEM_WIDE;
    }


    @Override
    public String getStatusString() {
        // Left empty if the state matches none of the cases, which yields "<html></html>".
        String status = "";
        // A null state would make the switch throw NullPointerException.
        TSFeatureStatus state = getCurrentState();
        switch(state) {
        case FEATURE_STATUS_FILE:
            // The status-file case is the only one that passes true as the first renderer
            // argument.
            status = FeatureStatusRenderer.toUserFriendlyStr(true, this, state, "NOT_APPLICABLE");
            break;
        case FEATURE_FULL_DISABLED:
            status = FeatureStatusRenderer.toUserFriendlyStr(false, this, state, "Status_InActive");
            break;
        case FEATURE_DEMO_NOT_AVAILABLE:
            status = FeatureStatusRenderer.toUserFriendlyStr(false, this, state, "Demo_Expired");
            break;
        case FEATURE_DEMO_AVAILABLE:
            status = FeatureStatusRenderer.toUserFriendlyStr(false, this, state, "Demo_Available");
            break;
        case FEATURE_DEMO_ACTIVE:
            status = FeatureStatusRenderer.toUserFriendlyStr(false, this, state, "Demo_Remaining");
            break;
        case FEATURE_FULL_ACTIVE:
            status = FeatureStatusRenderer.toUserFriendlyStr(false, this, state, "Status_Activated");
            break;
        case FEATURE_STATUS_NULL:
            status = FeatureStatusRenderer.toUserFriendlyStr(false, this, state, "NOT_APPLICABLE");
            break;
        }
        // Wrapped in html tags so that a Swing component showing the text renders the renderer's
        // markup.
        return "<html>" + status + "</html>";
    }


    @Override
    public boolean isActivateEnabled() {
        // Unlike AttendantConsoleFeature, the status-file case enables activation here.
        boolean enabled = false;
        TSFeatureStatus state = getCurrentState();
        switch(state) {
        case FEATURE_STATUS_FILE:
            enabled = true;
            break;
        case FEATURE_FULL_DISABLED:
            enabled = true;
            break;
        case FEATURE_DEMO_NOT_AVAILABLE:
            enabled = true;
            break;
        case FEATURE_DEMO_AVAILABLE:
            enabled = true;
            break;
        case FEATURE_DEMO_ACTIVE:
            enabled = true;
            break;
        case FEATURE_FULL_ACTIVE:
            enabled = false;
            break;
        case FEATURE_STATUS_NULL:
            enabled = false;
            break;
        }
        return enabled;
    }


    @Override
    public boolean isBuyEnabled() {
        // Buying is offered for the status-file, disabled and demo states, and withheld once fully
        // active or when the state is null.
        boolean enabled = false;
        TSFeatureStatus state = getCurrentState();
        switch(state) {
        case FEATURE_STATUS_FILE:
            enabled = true;
            break;
        case FEATURE_FULL_DISABLED:
            enabled = true;
            break;
        case FEATURE_DEMO_NOT_AVAILABLE:
            enabled = true;
            break;
        case FEATURE_DEMO_AVAILABLE:
            enabled = true;
            break;
        case FEATURE_DEMO_ACTIVE:
            enabled = true;
            break;
        case FEATURE_FULL_ACTIVE:
            enabled = false;
            break;
        case FEATURE_STATUS_NULL:
            enabled = false;
            break;
        }
        return enabled;
    }


    @Override
    public boolean isTryEnabled() {
        // Trial stays enabled even while a demo is running or after it has expired
        // (FEATURE_DEMO_ACTIVE, FEATURE_DEMO_NOT_AVAILABLE), so the three action checks return
        // identical results for every state.
        boolean enabled = false;
        TSFeatureStatus state = getCurrentState();
        switch(state) {
        case FEATURE_STATUS_FILE:
            enabled = true;
            break;
        case FEATURE_FULL_DISABLED:
            enabled = true;
            break;
        case FEATURE_DEMO_NOT_AVAILABLE:
            enabled = true;
            break;
        case FEATURE_DEMO_AVAILABLE:
            enabled = true;
            break;
        case FEATURE_DEMO_ACTIVE:
            enabled = true;
            break;
        case FEATURE_FULL_ACTIVE:
            enabled = false;
            break;
        case FEATURE_STATUS_NULL:
            enabled = false;
            break;
        }
        return enabled;
    }


    @Override
    public boolean isUninstallable() {
        // The feature is reported as not removable, unlike the other features in this package.
        return false;
    }


}
