/*
 * Wraps a DisplayValueProvider with a CallAction parsed from it by CallActionFactory at
 * construction, plus an active flag that starts true. getDisplayValue and toString pass straight
 * through to the provider.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.model.DisplayValueProvider;

public class CallTargetEntry implements DisplayValueProvider {

    private final DisplayValueProvider provider;
    private CallAction action;
    private boolean active = true;

    public CallTargetEntry(DisplayValueProvider provider) {
        this.provider = provider;
        this.action = CallActionFactory.parse(provider);
    }

    public CallAction getAction() {
        return action;
    }

    public String getDisplayValue() {
        return provider.getDisplayValue();
    }

    public DisplayValueProvider getProvider() {
        return provider;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Overrides the parsed action. The provider is final and unchanged, so the display text still
     * comes from it.
     */
    public void setAction(CallAction action) {
        this.action = action;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String toString() {
        return provider.toString();
    }
}
