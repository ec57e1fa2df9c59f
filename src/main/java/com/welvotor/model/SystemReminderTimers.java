/*
 * Holds three reminder timer settings, each an enum-typed final ValueHolder under the
 * reminderTimers node. Each setting has its own enum type, so a hold ringback constant cannot be
 * passed where a park ringback or queue option is expected even though some names match.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.ValueHolder;

public class SystemReminderTimers {

    private final ValueHolder<SystemReminderHoldRingback> holdRingback;
    private final ValueHolder<SystemReminderParkRingback> parkRingback;
    private final ValueHolder<SystemReminderQueueOptions> queueOptions;

    public SystemReminderTimers(Context context) {
        // Each holder gets its own enum class object; the enums differ, e.g. SEC_40 and SEC_50
        // exist only for holdRingback.
        holdRingback = new LoadableEnum<>(context, "/db/System/reminderTimers/holdRingback", SystemReminderHoldRingback.class);
        parkRingback = new LoadableEnum<>(context, "/db/System/reminderTimers/parkRingback", SystemReminderParkRingback.class);
        queueOptions = new LoadableEnum<>(context, "/db/System/reminderTimers/queueOptions", SystemReminderQueueOptions.class);
    }

    public SystemReminderHoldRingback getHoldRingback() {
        return holdRingback.getValue();
    }

    public void setHoldRingback(SystemReminderHoldRingback holdRingback) {
        this.holdRingback.setValue(holdRingback);
    }

    public SystemReminderParkRingback getParkRingback() {
        return parkRingback.getValue();
    }

    public void setParkRingback(SystemReminderParkRingback parkRingback) {
        this.parkRingback.setValue(parkRingback);
    }

    public SystemReminderQueueOptions getQueueOptions() {
        return queueOptions.getValue();
    }

    /**
     * Forwards as is; null is passed on without a check here.
     */
    public void setQueueOptions(SystemReminderQueueOptions queueOptions) {
        this.queueOptions.setValue(queueOptions);
    }
}
