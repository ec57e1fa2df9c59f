/*
 * Holds the system IP settings (DNS servers, gateway, subnet mask, WAN address details, proxy,
 * UPnP and rport flags) as value holders bound to paths under /db/System/ipConfig. Each getter and
 * setter forwards to its holder, and IpConfig itself caches nothing, so every read and write goes
 * through the holder and the context it was built with. Only the gateway MAC and gateway name
 * getters turn a failed read into an empty string; the rest let the holder's exceptions through to
 * the caller.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.LoadableTargetable;
import com.welvotor.model.type.ValueHolder;

import java.util.List;

public class IpConfig extends WeakChangeSupport {

    private final ValueHolder<String> alternateDNS;

    private final ValueHolder<String> defaultGateway;

    private final ValueHolder<String> ftpServerHostInfo;

    private final ValueHolder<String> gatewayMAC;

    private final ValueHolder<String> gatewayName;

    private final ValueHolder<String> httpServerHostInfo;

    private final ValueHolder<String> ipConfigurationPort;

    /**
     * Holds one of the two LanIPType choices, AUTO or CONFIGURED.
     */
    private final ValueHolder<LanIPType> obtainIpInfo;

    private final ValueHolder<String> preferredDNS;

    /**
     * Holds a Box chosen from the boxes the context's database lists, not free text.
     */
    private final ValueHolder<Box> proxy;

    /**
     * Holds a Boolean object, not a primitive, so callers must not unbox it without checking for
     * null.
     */
    private final ValueHolder<Boolean> rPortEnabled;

    private final ValueHolder<String> subnetMask;

    private final ValueHolder<Boolean> upnpEnabled;

    private final ValueHolder<String> wanIPAddress;

    private final ValueHolder<String> wanIpChecker;

    private final ValueHolder<String> wanIpFQDN;

    /**
     * Holds a WanIpType enum value that is read and written through its own holder.
     */
    private final ValueHolder<WanIpType> wanIpType;

    /**
     * Each holder gets its database path, this object and a property name equal to the field name,
     * so a renamed field must keep the same string here. The two enum holders also receive the
     * enum class, so the stored text is mapped to a LanIPType or WanIpType constant.
     */
    public IpConfig(final Context context) {
        alternateDNS = new LoadableString(context,
                "/db/System/ipConfig/alternateDNS", this, "alternateDNS");
        defaultGateway = new LoadableString(context,
                "/db/System/ipConfig/defaultGateway", this, "defaultGateway");
        ftpServerHostInfo = new LoadableString(context,
                "/db/System/ipConfig/ftpServerHostInfo", this,
                "ftpServerHostInfo");
        gatewayMAC = new LoadableString(context,
                "/db/System/ipConfig/gatewayMAC", this, "gatewayMAC");
        gatewayName = new LoadableString(context,
                "/db/System/ipConfig/gatewayName", this, "gatewayName");
        httpServerHostInfo = new LoadableString(context,
                "/db/System/ipConfig/httpServerHostInfo", this,
                "httpServerHostInfo");
        ipConfigurationPort = new LoadableString(context,
                "/db/System/ipConfig/ipConfigurationPort", this,
                "ipConfigurationPort");
        obtainIpInfo = new LoadableEnum<LanIPType>(context,
                "/db/System/ipConfig/obtainIpInfo", this, "obtainIpInfo",
                LanIPType.class);
        preferredDNS = new LoadableString(context,
                "/db/System/ipConfig/preferredDNS", this, "preferredDNS");
        // Anonymous subclass that supplies the candidate values for the proxy: the list returned
        // by the context's database getBox at the time the holder asks, which is why it takes the
        // context as a parameter.
        proxy = new LoadableTargetable<Box>(context,
                "/db/System/ipConfig/proxy", this, "proxy") {
            @Override
            protected List<Box> getPossibleValuesList(final Context context) {
                return context.getDb().getBox();
            }
        };
        rPortEnabled = new LoadableBoolean(context,
                "/db/System/ipConfig/rPortEnabled", this, "rPortEnabled");
        subnetMask = new LoadableString(context,
                "/db/System/ipConfig/subnetMask", this, "subnetMask");
        upnpEnabled = new LoadableBoolean(context,
                "/db/System/ipConfig/upnpEnabled", this, "upnpEnabled");
        wanIPAddress = new LoadableString(context,
                "/db/System/ipConfig/wanIPAddress", this, "wanIPAddress");
        wanIpChecker = new LoadableString(context,
                "/db/System/ipConfig/wanIpChecker", this, "wanIpChecker");
        wanIpFQDN = new LoadableString(context,
                "/db/System/ipConfig/wanIpFQDN", this, "wanIpFQDN");
        wanIpType = new LoadableEnum<WanIpType>(context,
                "/db/System/ipConfig/wanIpType", this, "wanIpType",
                WanIpType.class);
    }

    /**
     * The accessors below each pass straight to one holder; there is no validation of the address
     * or port strings at this level.
     */
    public String getAlternateDNS() {
        return alternateDNS.getValue();
    }

    public void setAlternateDNS(final String alternateDNS) {
        this.alternateDNS.setValue(alternateDNS);
    }

    public String getDefaultGateway() {
        return defaultGateway.getValue();
    }

    public void setDefaultGateway(final String defaultGateway) {
        this.defaultGateway.setValue(defaultGateway);
    }

    public String getFtpServerHostInfo() {
        return ftpServerHostInfo.getValue();
    }

    public void setFtpServerHostInfo(final String ftpServerHostInfo) {
        this.ftpServerHostInfo.setValue(ftpServerHostInfo);
    }

    /**
     * Any exception raised while loading the MAC is swallowed and an empty string is returned, so
     * callers cannot tell a failed load from a stored empty value.
     */
    public String getGatewayMAC() {
        try {
            return gatewayMAC.getValue();
        } catch (final Exception e) {
            return "";
        }
    }

    public void setGatewayMAC(final String gatewayMAC) {
        this.gatewayMAC.setValue(gatewayMAC);
    }

    /**
     * Same fallback as the MAC getter: a failed load yields an empty string instead of an
     * exception.
     */
    public String getGatewayName() {
        try {
            return gatewayName.getValue();
        } catch (final Exception e) {
            return "";
        }
    }

    public void setGatewayName(final String gatewayName) {
        this.gatewayName.setValue(gatewayName);
    }

    public String getHttpServerHostInfo() {
        return httpServerHostInfo.getValue();
    }

    public void setHttpServerHostInfo(final String httpServerHostInfo) {
        this.httpServerHostInfo.setValue(httpServerHostInfo);
    }

    public String getIpConfigurationPort() {
        return ipConfigurationPort.getValue();
    }

    public void setIpConfigurationPort(final String ipConfigurationPort) {
        this.ipConfigurationPort.setValue(ipConfigurationPort);
    }

    public LanIPType getObtainIpInfo() {
        return obtainIpInfo.getValue();
    }

    public void setObtainIpInfo(final LanIPType obtainIpInfo) {
        this.obtainIpInfo.setValue(obtainIpInfo);
    }

    public String getPreferredDNS() {
        return preferredDNS.getValue();
    }

    public void setPreferredDNS(final String preferredDNS) {
        this.preferredDNS.setValue(preferredDNS);
    }

    public Box getProxy() {
        return proxy.getValue();
    }

    public void setProxy(final Box proxy) {
        this.proxy.setValue(proxy);
    }

    public Boolean getRPortEnabled() {
        return rPortEnabled.getValue();
    }

    public void setRPortEnabled(final Boolean rPortEnabled) {
        this.rPortEnabled.setValue(rPortEnabled);
    }

    public String getSubnetMask() {
        return subnetMask.getValue();
    }

    public void setSubnetMask(final String subnetMask) {
        this.subnetMask.setValue(subnetMask);
    }

    public Boolean getUpnpEnabled() {
        return upnpEnabled.getValue();
    }

    public void setUpnpEnabled(final Boolean upnpEnabled) {
        this.upnpEnabled.setValue(upnpEnabled);
    }

    public String getWanIPAddress() {
        return wanIPAddress.getValue();
    }

    public void setWanIPAddress(final String wanIPAddress) {
        this.wanIPAddress.setValue(wanIPAddress);
    }

    public String getWanIpChecker() {
        return wanIpChecker.getValue();
    }

    public void setWanIpChecker(final String wanIpChecker) {
        this.wanIpChecker.setValue(wanIpChecker);
    }

    public String getWanIpFQDN() {
        return wanIpFQDN.getValue();
    }

    public void setWanIpFQDN(final String wanIpFQDN) {
        this.wanIpFQDN.setValue(wanIpFQDN);
    }

    public WanIpType getWanIpType() {
        return wanIpType.getValue();
    }

    public void setWanIpType(final WanIpType wanIpType) {
        this.wanIpType.setValue(wanIpType);
    }

}
