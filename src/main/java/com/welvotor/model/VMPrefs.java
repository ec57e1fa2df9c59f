/*
 * Holds voicemail preferences, three cut time strings, three enum settings, a pulse light flag and
 * a removal length in milliseconds, each bound to a path under the VMPrefs node. The password
 * disabled flag is not stored here: it is read from the first local extension of the first box and
 * written to every local and remote extension and every general voicemail box. Getters and setters
 * for the stored fields only forward to their holders.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableMilliseconds;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class VMPrefs {
    /**
     * Kept only for the password disabled methods, which reach the database through it.
     */
    private final Context context;
    private final ValueHolder<String> busyCutTime;
    private final ValueHolder<String> hangupCutTime;
    private final ValueHolder<String> reorderCutTime;
    private final ValueHolder<VoicemailMaxMessage> vmMaxMessage;
    private final ValueHolder<VoicemailNotifyPager> vmNotifyPager;
    private final ValueHolder<VoicemailPlayOrder> vmPlayOrder;
    private final ValueHolder<Boolean> vmPulseMessageLight;
    private final ValueHolder<Long> vmRemoveLength;
    
    public VMPrefs(Context context) {
        this.context = context;
        this.busyCutTime = new LoadableString(context, "/db/VMPrefs/busyCutTime");
        this.hangupCutTime = new LoadableString(context, "/db/VMPrefs/hangupCutTime");
        this.reorderCutTime = new LoadableString(context, "/db/VMPrefs/reorderCutTime");
        // Each enum holder receives its enum class, which it needs to turn the stored value into a
        // constant of that type.
        this.vmMaxMessage = new LoadableEnum<VoicemailMaxMessage>(context, "/db/VMPrefs/vmMaxMessage", VoicemailMaxMessage.class);
        this.vmNotifyPager = new LoadableEnum<VoicemailNotifyPager>(context, "/db/VMPrefs/vmNotifyPager", VoicemailNotifyPager.class);
        this.vmPlayOrder = new LoadableEnum<VoicemailPlayOrder>(context, "/db/VMPrefs/vmPlayOrder", VoicemailPlayOrder.class);
        this.vmPulseMessageLight = new LoadableBoolean(context, "/db/VMPrefs/vmPulseMessageLight");
        // The extra string argument is handed to LoadableMilliseconds, which decides how it
        // relates to the stored value.
        this.vmRemoveLength = new LoadableMilliseconds(context, "/db/VMPrefs/vmRemoveLength", "NO_REMOVE");
    }

    public String getBusyCutTime() {
            return busyCutTime.getValue();
    }
    
    public void setBusyCutTime(String busyCutTime) {
            this.busyCutTime.setValue(busyCutTime);
    }

    public String getHangupCutTime() {
            return hangupCutTime.getValue();
    }
    
    public void setHangupCutTime(String hangupCutTime) {
            this.hangupCutTime.setValue(hangupCutTime);
    }

    public String getReorderCutTime() {
            return reorderCutTime.getValue();
    }
    
    public void setReorderCutTime(String reorderCutTime) {
            this.reorderCutTime.setValue(reorderCutTime);
    }

    public VoicemailMaxMessage getVmMaxMessage() {
            return vmMaxMessage.getValue();
    }
    
    public void setVmMaxMessage(VoicemailMaxMessage vmMaxMessage) {
            this.vmMaxMessage.setValue(vmMaxMessage);
    }

    public VoicemailNotifyPager getVmNotifyPager() {
            return vmNotifyPager.getValue();
    }
    
    public void setVmNotifyPager(VoicemailNotifyPager vmNotifyPager) {
            this.vmNotifyPager.setValue(vmNotifyPager);
    }

    public VoicemailPlayOrder getVmPlayOrder() {
            return vmPlayOrder.getValue();
    }
    
    public void setVmPlayOrder(VoicemailPlayOrder vmPlayOrder) {
            this.vmPlayOrder.setValue(vmPlayOrder);
    }

    public Boolean getVmPulseMessageLight() {
            return vmPulseMessageLight.getValue();
    }
    
    public void setVmPulseMessageLight(Boolean vmPulseMessageLight) {
            this.vmPulseMessageLight.setValue(vmPulseMessageLight);
    }

    public Long getVmRemoveLength() {
            return vmRemoveLength.getValue();
    }
    
    public void setVmRemoveLength(Long vmRemoveLength) {
            this.vmRemoveLength.setValue(vmRemoveLength);
    }

    // on loading, get the passwordDisabled from the first local ext of the first box
    // on changing, apply the passwordDisabled to all
    
    public boolean isVmPasswordDisabled() {
        // The chain takes index 0 at the box level and again at the local extension level, so with
        // no box or no local extension the get(0) calls do not return a default.
        return context.getDb().getBox().get(0).getLocalExt().get(0).getVoicemail().getPasswordDisabled();
    }
    
    /**
     * Writing the same flag to every holder keeps the first local extension, the one the getter
     * reads, in step with all the others.
     */
    public void setVmPasswordDisabled(boolean vmPasswordDisabled) {
        for (LocalExt ext : context.getDb().getAllLocalExts()) {
            ext.getVoicemail().setPasswordDisabled(vmPasswordDisabled);
        }
        for (RemoteExt ext : context.getDb().getAllRemoteExts()) {
            ext.getVoicemail().setPasswordDisabled(vmPasswordDisabled);
        }
        for (GeneralVM vm : context.getDb().getAllGeneralVMs()) {
            vm.setPasswordDisabled(vmPasswordDisabled);
        }
    }
}
