/*
 * Holds the call-handling action for the auto attendant's fax case. It is either a detached static
 * value from the no-argument constructor or a holder bound to /db/autoAttendant/fax/action through
 * the context, and applyDefaults resets it.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableCallHandlingTarget;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

public class AutoAttendantFax implements Defaultable {
    private final ValueHolder<CallHandlingTarget> action;

    public AutoAttendantFax() {
        action = new StaticValue<>(new CallHandlingTarget());
    }

    public AutoAttendantFax(Context context) {
        action = new LoadableCallHandlingTarget(context, "/db/autoAttendant/fax/action");
    }

    public CallHandlingTarget getAction() {
        return action.getValue();
    }

    public void setAction(CallHandlingTarget action) {
        this.action.setValue(action);
    }

    @Override
    public void applyDefaults() {
        action.defaultValue();
    }
}
