/*
 * Holds four on-hold settings, three as enums (aaTransferSound, action, volume) and
 * regularRingBack as a String. Each is a final ValueHolder created from the Context and a path
 * under the onHold node, and the getters and setters only forward to the holders.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class SystemOnHold {

    private final ValueHolder<OnHoldTransferSound> aaTransferSound;
    private final ValueHolder<OnHoldAction> action;
    private final ValueHolder<String> regularRingBack;
    private final ValueHolder<OnHoldVolume> volume;

    public SystemOnHold(Context context) {
        // Each enum holder receives its enum class object so it works with that type's constants.
        aaTransferSound = new LoadableEnum<>(context, "/db/System/onHold/aaTransferSound", OnHoldTransferSound.class);
        action = new LoadableEnum<>(context, "/db/System/onHold/action", OnHoldAction.class);
        // A free String, so values are not limited to a fixed set here.
        regularRingBack = new LoadableString(context, "/db/System/onHold/regularRingBack");
        volume = new LoadableEnum<>(context, "/db/System/onHold/volume", OnHoldVolume.class);
    }

    public OnHoldTransferSound getAaTransferSound() {
        return aaTransferSound.getValue();
    }

    public void setAaTransferSound(OnHoldTransferSound aaTransferSound) {
        this.aaTransferSound.setValue(aaTransferSound);
    }

    public OnHoldAction getAction() {
        return action.getValue();
    }

    public void setAction(OnHoldAction action) {
        this.action.setValue(action);
    }

    public String getRegularRingBack() {
        return regularRingBack.getValue();
    }

    public void setRegularRingBack(String regularRingBack) {
        this.regularRingBack.setValue(regularRingBack);
    }

    public OnHoldVolume getVolume() {
        return volume.getValue();
    }

    public void setVolume(OnHoldVolume volume) {
        this.volume.setValue(volume);
    }
}
