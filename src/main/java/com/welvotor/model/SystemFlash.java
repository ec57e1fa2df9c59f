/*
 * Holds five flash settings under the flash node using three value kinds: Integer lengths, a
 * String doubleFlashInterval and a Long threeWayCallingInterval. Every field is a final
 * ValueHolder built in the constructor, and each accessor forwards to it.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableMilliseconds;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class SystemFlash {

    private final ValueHolder<Integer> acceptedMaxLength;
    private final ValueHolder<Integer> acceptedMinLength;
    private final ValueHolder<String> doubleFlashInterval;
    private final ValueHolder<Long> threeWayCallingInterval;
    private final ValueHolder<Integer> transmittedLength;

    public SystemFlash(Context context) {
        // All three Integer holders get the same extra argument, "INDEX"; the String and Long
        // holders here take only the Context and path.
        acceptedMaxLength = new LoadableInteger(context, "/db/System/flash/acceptedMaxLength", "INDEX");
        acceptedMinLength = new LoadableInteger(context, "/db/System/flash/acceptedMinLength", "INDEX");
        doubleFlashInterval = new LoadableString(context, "/db/System/flash/doubleFlashInterval");
        // Typed Long, unlike the Integer lengths, so the getter returns a Long and
        // setThreeWayCallingInterval takes one; null passes through.
        threeWayCallingInterval = new LoadableMilliseconds(context, "/db/System/flash/threeWayCallingInterval");
        transmittedLength = new LoadableInteger(context, "/db/System/flash/transmittedLength", "INDEX");
    }

    public Integer getAcceptedMaxLength() {
        return acceptedMaxLength.getValue();
    }

    /**
     * No check here that the maximum stays at or above acceptedMinLength; each length is set on
     * its own holder independently.
     */
    public void setAcceptedMaxLength(Integer acceptedMaxLength) {
        this.acceptedMaxLength.setValue(acceptedMaxLength);
    }

    public Integer getAcceptedMinLength() {
        return acceptedMinLength.getValue();
    }

    public void setAcceptedMinLength(Integer acceptedMinLength) {
        this.acceptedMinLength.setValue(acceptedMinLength);
    }

    public String getDoubleFlashInterval() {
        return doubleFlashInterval.getValue();
    }

    public void setDoubleFlashInterval(String doubleFlashInterval) {
        this.doubleFlashInterval.setValue(doubleFlashInterval);
    }

    public Long getThreeWayCallingInterval() {
        return threeWayCallingInterval.getValue();
    }

    public void setThreeWayCallingInterval(Long threeWayCallingInterval) {
        this.threeWayCallingInterval.setValue(threeWayCallingInterval);
    }

    public Integer getTransmittedLength() {
        return transmittedLength.getValue();
    }

    public void setTransmittedLength(Integer transmittedLength) {
        this.transmittedLength.setValue(transmittedLength);
    }
}
