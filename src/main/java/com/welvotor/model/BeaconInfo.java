/*
 * Exposes the beacon information of a box as string values. There is a CRC and a version for each
 * of seven components (adsi, bootBlock, dsp, firmware, mainPrompt, phoneCFG and talkset), plus
 * currentUnitIP, each bound to a path under /db/platform/box/beaconInfo. The class has only a
 * context constructor, so every holder is a LoadableString and never a detached static value.
 * Getters return the holder's value, setters pass the argument to the same holder, and there is no
 * applyDefaults.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class BeaconInfo {
    /**
     * The fields come in CRC and version pairs per component, and each field's path ends in its
     * own name; for example, dspCRC is bound to .../beaconInfo/dspCRC and dspVersion to
     * .../beaconInfo/dspVersion.
     */
    private final ValueHolder<String> adsiCRC;
    private final ValueHolder<String> adsiVersion;
    private final ValueHolder<String> bootBlockCRC;
    private final ValueHolder<String> bootBlockVersion;
    private final ValueHolder<String> dspCRC;
    private final ValueHolder<String> dspVersion;
    private final ValueHolder<String> firmwareCRC;
    private final ValueHolder<String> firmwareVersion;
    private final ValueHolder<String> mainPromptCRC;
    private final ValueHolder<String> mainPromptVersion;
    private final ValueHolder<String> phoneCFGCRC;
    private final ValueHolder<String> phoneCFGVersion;
    private final ValueHolder<String> talksetCRC;
    private final ValueHolder<String> talksetVersion;
    /**
     * currentUnitIP stands apart from the pairs; it is declared last but its getter comes first
     * below.
     */
    private final ValueHolder<String> currentUnitIP;

    /**
     * All fifteen holders are created from the same context, so a BeaconInfo is always tied to
     * one, unlike the model classes that also offer a detached constructor.
     */
    public BeaconInfo(Context context) {
        adsiCRC = new LoadableString(context, "/db/platform/box/beaconInfo/adsiCRC");
        adsiVersion = new LoadableString(context, "/db/platform/box/beaconInfo/adsiVersion");
        bootBlockCRC = new LoadableString(context, "/db/platform/box/beaconInfo/bootBlockCRC");
        bootBlockVersion = new LoadableString(context, "/db/platform/box/beaconInfo/bootBlockVersion");
        dspCRC = new LoadableString(context, "/db/platform/box/beaconInfo/dspCRC");
        dspVersion = new LoadableString(context, "/db/platform/box/beaconInfo/dspVersion");
        firmwareCRC = new LoadableString(context, "/db/platform/box/beaconInfo/firmwareCRC");
        firmwareVersion = new LoadableString(context, "/db/platform/box/beaconInfo/firmwareVersion");
        mainPromptCRC = new LoadableString(context, "/db/platform/box/beaconInfo/mainPromptCRC");
        mainPromptVersion = new LoadableString(context, "/db/platform/box/beaconInfo/mainPromptVersion");
        phoneCFGCRC = new LoadableString(context, "/db/platform/box/beaconInfo/phoneCFGCRC");
        phoneCFGVersion = new LoadableString(context, "/db/platform/box/beaconInfo/phoneCFGVersion");
        talksetCRC = new LoadableString(context, "/db/platform/box/beaconInfo/talksetCRC");
        talksetVersion = new LoadableString(context, "/db/platform/box/beaconInfo/talksetVersion");
        currentUnitIP = new LoadableString(context, "/db/platform/box/beaconInfo/currentUnitIP");
    }

    /**
     * Returns whatever value the currentUnitIP holder yields, with no conversion or formatting of
     * the string.
     */
    public String getCurrentUnitIP() {
        return currentUnitIP.getValue();
    }

    public void setCurrentUnitIP(String ipAddress) {
    }
    
    /**
     * From here on, each getter returns its holder's value and each setter hands its argument to
     * that same holder, with no checks on the string.
     */
    public String getAdsiCRC() {
        return adsiCRC.getValue();
    }

    public void setAdsiCRC(String adsiCRC) {
        this.adsiCRC.setValue(adsiCRC);
    }

    public String getAdsiVersion() {
        return adsiVersion.getValue();
    }

    public void setAdsiVersion(String adsiVersion) {
        this.adsiVersion.setValue(adsiVersion);
    }

    public String getBootBlockCRC() {
        return bootBlockCRC.getValue();
    }

    public void setBootBlockCRC(String bootBlockCRC) {
        this.bootBlockCRC.setValue(bootBlockCRC);
    }

    public String getBootBlockVersion() {
        return bootBlockVersion.getValue();
    }

    public void setBootBlockVersion(String bootBlockVersion) {
        this.bootBlockVersion.setValue(bootBlockVersion);
    }

    /**
     * The dsp pair follows the same pattern, with the CRC and version kept in separate holders
     * that are read and written independently.
     */
    public String getDspCRC() {
        return dspCRC.getValue();
    }

    public void setDspCRC(String dspCRC) {
        this.dspCRC.setValue(dspCRC);
    }

    public String getDspVersion() {
        return dspVersion.getValue();
    }

    public void setDspVersion(String dspVersion) {
        this.dspVersion.setValue(dspVersion);
    }

    public String getFirmwareCRC() {
        return firmwareCRC.getValue();
    }

    public void setFirmwareCRC(String firmwareCRC) {
        this.firmwareCRC.setValue(firmwareCRC);
    }

    public String getFirmwareVersion() {
        return firmwareVersion.getValue();
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion.setValue(firmwareVersion);
    }

    /**
     * The mainPrompt pair follows the same pattern; a CRC and its version are not validated
     * against each other here.
     */
    public String getMainPromptCRC() {
        return mainPromptCRC.getValue();
    }

    public void setMainPromptCRC(String mainPromptCRC) {
        this.mainPromptCRC.setValue(mainPromptCRC);
    }

    public String getMainPromptVersion() {
        return mainPromptVersion.getValue();
    }

    public void setMainPromptVersion(String mainPromptVersion) {
        this.mainPromptVersion.setValue(mainPromptVersion);
    }

    public String getPhoneCFGCRC() {
        return phoneCFGCRC.getValue();
    }

    public void setPhoneCFGCRC(String phoneCFGCRC) {
        this.phoneCFGCRC.setValue(phoneCFGCRC);
    }

    public String getPhoneCFGVersion() {
        return phoneCFGVersion.getValue();
    }

    public void setPhoneCFGVersion(String phoneCFGVersion) {
        this.phoneCFGVersion.setValue(phoneCFGVersion);
    }

    /**
     * The talkset pair is the last one, and like the others it relies entirely on its holders for
     * loading and storing.
     */
    public String getTalksetCRC() {
        return talksetCRC.getValue();
    }

    public void setTalksetCRC(String talksetCRC) {
        this.talksetCRC.setValue(talksetCRC);
    }

    public String getTalksetVersion() {
        return talksetVersion.getValue();
    }

    public void setTalksetVersion(String talksetVersion) {
        this.talksetVersion.setValue(talksetVersion);
    }
}
