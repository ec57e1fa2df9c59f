/*
 * Holds the auto attendant's timeout settings, a call-handling action and a time. They are either
 * detached static values or holders bound to paths under /db/autoAttendant/timeout, with getters
 * and setters delegating to the holders and applyDefaults resetting both.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableCallHandlingTarget;
import com.welvotor.model.type.LoadableMilliseconds;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

public class AutoAttendantTimeout implements Defaultable {
    private final ValueHolder<CallHandlingTarget> action;
    private final ValueHolder<Long> time;

    public AutoAttendantTimeout() {
        action = new StaticValue<>(new CallHandlingTarget());
        // In the detached case only action starts with an object, a new CallHandlingTarget, while
        // time is created without an initial value.
        time = new StaticValue<>();
    }

    public AutoAttendantTimeout(Context context) {
        action = new LoadableCallHandlingTarget(context, "/db/autoAttendant/timeout/action");
        time = new LoadableMilliseconds(context, "/db/autoAttendant/timeout/time");
    }

    public CallHandlingTarget getAction() {
        return action.getValue();
    }

    public void setAction(CallHandlingTarget action) {
        this.action.setValue(action);
    }

    public Long getTime() {
        return time.getValue();
    }

    public void setTime(Long time) {
        this.time.setValue(time);
    }

    @Override
    public void applyDefaults() {
        action.defaultValue();
        time.defaultValue();
    }
}
