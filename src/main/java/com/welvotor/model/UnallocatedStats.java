/*
 * Exposes three counters under the unallocatedStats path of a box's memory statistics, one Long
 * greeting time, one Integer message count and one Long message time total, each held by a
 * loadable holder bound to the shared context. Getters and setters only forward to those holders
 * and do not catch errors, so a failure inside a holder reaches the caller.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableLong;
import com.welvotor.model.type.ValueHolder;

public class UnallocatedStats {
    private final ValueHolder<Long> greetingTime;
    private final ValueHolder<Integer> messageNumTotal;
    private final ValueHolder<Long> messageTimeTotal;
    
    /**
     * Each holder gets the same context and a fixed path, so the context decides which record the
     * paths resolve to.
     */
    public UnallocatedStats(Context context) {
        this.greetingTime = new LoadableLong(context, "/db/memoryStats/box/unallocatedStats/greetingTime");
        this.messageNumTotal = new LoadableInteger(context, "/db/memoryStats/box/unallocatedStats/messageNumTotal");
        this.messageTimeTotal = new LoadableLong(context, "/db/memoryStats/box/unallocatedStats/messageTimeTotal");
    }

    public Long getGreetingTime() {
            return greetingTime.getValue();
    }
    
    public void setGreetingTime(Long greetingTime) {
            this.greetingTime.setValue(greetingTime);
    }

    public Integer getMessageNumTotal() {
            return messageNumTotal.getValue();
    }
    
    public void setMessageNumTotal(Integer messageNumTotal) {
            this.messageNumTotal.setValue(messageNumTotal);
    }

    public Long getMessageTimeTotal() {
            return messageTimeTotal.getValue();
    }
    
    public void setMessageTimeTotal(Long messageTimeTotal) {
            this.messageTimeTotal.setValue(messageTimeTotal);
    }
}
