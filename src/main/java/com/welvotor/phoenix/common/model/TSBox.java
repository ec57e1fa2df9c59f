/*
 * Mutable state of one box: its id, operating state, trunk and extension counts, firmware version
 * parts, firmware region and language, and network details. All fields start at neutral defaults,
 * so a box reports inactive until its state is set to IN_SERVICE. TSPropertiesImpl keeps these
 * objects and filters them by isActive.
 */
package com.welvotor.phoenix.common.model;

public class TSBox {
    private int id;
    /**
     * Starting out of service keeps isActive false until setOperState is called with IN_SERVICE.
     */
    private BoxOperState operState = BoxOperState.OUT_OF_SERVICE;
    private String hardwareVer = "HW_NONE";
    private int analogTrunks = 0;
    private int voIPTrunks = 0;
    private int extensions = 0;
    private int ipExtensions = 0;
    private int remoteExtensions = 0;
    private int availableAutoAttendants = 0;
    private int availableVoiceMailDistributions = 0;
    private int firmwareVerMajor = 0;
    private int firmwareVerMinor = 0;
    private int firmwareBuild = 0;
    /**
     * TSPropertiesImpl reads the second underscore-separated part of the region and language
     * values.
     */
    private String firmwareRegion = "";
    private String firmwareLanguage = "";
    private boolean networkEnabled = false;
    private String macAddress = "";
    private String ipAddress = "";
    private long uptime = 0;

    /**
     * Sets only the id; every other field keeps the defaults above.
     */
    public TSBox(int id)
    {
        this.id = id;
    }

    /**
     * Any state other than IN_SERVICE counts as inactive.
     */
    public boolean isActive() {
        return operState == BoxOperState.IN_SERVICE;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BoxOperState getOperState() {
        return operState;
    }

    public void setOperState(BoxOperState operState) {
        this.operState = operState;
    }

    public String getHardwareVer() {
        return hardwareVer;
    }

    public void setHardwareVer(String hardwareVer) {
        this.hardwareVer = hardwareVer;
    }

    public int getAnalogTrunks() {
        return analogTrunks;
    }

    public void setAnalogTrunks(int analogTrunks) {
        this.analogTrunks = analogTrunks;
    }

    public int getVoIPTrunks() {
        return voIPTrunks;
    }

    public void setVoIPTrunks(int voIPTrunks) {
        this.voIPTrunks = voIPTrunks;
    }

    public int getExtensions() {
        return extensions;
    }

    public void setExtensions(int extensions) {
        this.extensions = extensions;
    }

    public int getIpExtensions() {
        return ipExtensions;
    }

    public void setIpExtensions(int ipExtensions) {
        this.ipExtensions = ipExtensions;
    }

    public int getRemoteExtensions() {
        return remoteExtensions;
    }

    public void setRemoteExtensions(int remoteExtensions) {
        this.remoteExtensions = remoteExtensions;
    }

    public int getAvailableAutoAttendants() {
        return availableAutoAttendants;
    }

    public void setAvailableAutoAttendants(int availableAutoAttendants) {
        this.availableAutoAttendants = availableAutoAttendants;
    }

    public int getAvailableVoiceMailDistributions() {
        return availableVoiceMailDistributions;
    }

    public void setAvailableVoiceMailDistributions(int availableVoiceMailDistributions) {
        this.availableVoiceMailDistributions = availableVoiceMailDistributions;
    }

    public int getFirmwareVerMajor() {
        return firmwareVerMajor;
    }

    public void setFirmwareVerMajor(int firmwareVerMajor) {
        this.firmwareVerMajor = firmwareVerMajor;
    }

    public int getFirmwareVerMinor() {
        return firmwareVerMinor;
    }

    public void setFirmwareVerMinor(int firmwareVerMinor) {
        this.firmwareVerMinor = firmwareVerMinor;
    }

    public int getFirmwareBuild() {
        return firmwareBuild;
    }

    public void setFirmwareBuild(int firmwareBuild) {
        this.firmwareBuild = firmwareBuild;
    }

    public String getFirmwareRegion() {
        return firmwareRegion;
    }

    public void setFirmwareRegion(String firmwareRegion) {
        this.firmwareRegion = firmwareRegion;
    }

    /**
     * Uses the same packing as the version helpers elsewhere: 2, 5, 13 gives 200000 + 5000 + 13 =
     * 205013.
     */
    public int getFirmwareVersionInt() {
        int major = getFirmwareVerMajor() * 100000;
        int minor = getFirmwareVerMinor() * 1000;
        int build = getFirmwareBuild();
        return (major + minor + build);
    }

    /**
     * No zero padding, so 2, 5, 13 gives "2.5.13", while TSPropertiesImpl.getFirmwareVersion gives
     * "2.05.013".
     */
    public String getFirmwareVersion() {
        return getFirmwareVerMajor()+"."+getFirmwareVerMinor()+"."+getFirmwareBuild();
    }

    public void setFirmwareVersion(String ver) {}

    public String getFirmwareLanguage() {
        return firmwareLanguage;
    }

    public void setFirmwareLanguage(String firmwareLanguage) {
        this.firmwareLanguage = firmwareLanguage;
    }

    public boolean getNetworkEnabled() {
        return networkEnabled;
    }

    public void setNetworkEnabled(boolean networkEnabled) {
        this.networkEnabled = networkEnabled;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public long getUptime() {
        return uptime;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }
}
