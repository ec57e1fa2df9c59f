/*
 * Describes the attendant console add-on as a licensed feature with one system-wide state. Every
 * query reads getCurrentState() from the TSFeature base and maps that single TSFeatureStatus
 * through a switch. getStatusString turns the state into HTML-wrapped text through
 * FeatureStatusRenderer, and isActivateEnabled, isBuyEnabled and isTryEnabled decide which actions
 * are offered. For example, a running demo (FEATURE_DEMO_ACTIVE) shows the Demo_Remaining text and
 * allows activate and buy but not try, while a full license (FEATURE_FULL_ACTIVE) disables all
 * three.
 */
package com.welvotor.phoenix.licensedaddon;

public class AttendantConsoleFeature extends TSFeature {
    public static final String NAME = "AttendantConsoleFeature";
    /**
     * The same array instance is returned on every getPathElements call, so a caller that writes
     * into it changes it for all later calls.
     */
    private static final String[] PATH_ELEMENTS = new String[]{"attendantConsole"};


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
        // SYSTEM_WIDE means one current state for the whole system; the extended voicemail and
        // warranty features use BOX_WIDE and read a per-box state map instead.
        return TSFeatureScope.SYSTEM_WIDE;
    }


    @Override
    public String getStatusString() {
        // Stays empty if the state is none of the listed cases, which gives "<html></html>".
        String status = "";
        // A null state would make the switch throw NullPointerException, so getCurrentState must
        // return a value.
        TSFeatureStatus state = getCurrentState();
        switch(state) {
        case FEATURE_STATUS_FILE:
            // Only the status-file case passes true as the first renderer argument;
            // FEATURE_STATUS_NULL uses the same NOT_APPLICABLE key but passes false.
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
        // The html tags let a Swing component that shows this text render the renderer's markup.
        return "<html>" + status + "</html>";
    }


    @Override
    public boolean isActivateEnabled() {
        // Activation is offered for the disabled state and the three demo states; the status-file,
        // fully active and null states give false.
        boolean enabled = false;
        TSFeatureStatus state = getCurrentState();
        switch(state) {
        case FEATURE_STATUS_FILE:
            enabled = false;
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
        // Buying is offered in every listed state except FEATURE_FULL_ACTIVE and
        // FEATURE_STATUS_NULL, including the status-file case where activation is not offered.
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
        // A trial is offered only for FEATURE_STATUS_FILE and FEATURE_DEMO_AVAILABLE; once a demo
        // is running or has expired, try is off.
        boolean enabled = false;
        TSFeatureStatus state = getCurrentState();
        switch(state) {
        case FEATURE_STATUS_FILE:
            enabled = true;
            break;
        case FEATURE_FULL_DISABLED:
            enabled = false;
            break;
        case FEATURE_DEMO_NOT_AVAILABLE:
            enabled = false;
            break;
        case FEATURE_DEMO_AVAILABLE:
            enabled = true;
            break;
        case FEATURE_DEMO_ACTIVE:
            enabled = false;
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
        // Unconditionally true, whereas CallReportingFeature reports false.
        return true;
    }

}
