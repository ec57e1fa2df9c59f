/*
 * Gathers the system-wide VoIP settings stored under /db/VoIP/sys into one object built from a
 * Context. Scalar settings are ValueHolders bound to their database paths. Repeated records,
 * namely dial numbers, registrations, service providers, TS registration entries and unknown
 * trunks, are lists created by ModelHelper.createList for their paths. Most getters and setters
 * only delegate to these holders; the exceptions are the base dial number, which renumbers the
 * whole dial number list, and the unknown trunk list, which is exposed only on a live system. As a
 * DialPlanNumber, it shows the base dial number as its display name.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableEnumList;
import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableReservedLines;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class VoIPSystem implements DialPlanNumber {

  /**
   * Read outside the constructor only to ask whether the system is live when the unknown trunks
   * are requested.
   */
  private final Context context;
  /**
   * Ordered dial numbers; the first is the base number, and setBaseDialNumber numbers the rest
   * consecutively after it.
   */
  private final List<VoIPDialNumber> dialNumber;
  private final ValueHolder<Integer> extRtpPort;
  private final ValueHolder<Integer> extSipGain;
  private final ValueHolder<Integer> extSipPort;
  private final ValueHolder<VoIPExternalRegInterval> externalIpExtRegistrationInterval;
  private final ValueHolder<Boolean> faxoipEnabled;
  private final ValueHolder<VoIPInternalRegInterval> internalIpExtRegistrationInterval;
  private final List<VoIPRegistration> registration;
  private final ValueHolder<SipRegistrationInterval> sipServerRegistrationInterval;
  /**
   * Service provider records created for the /db/VoIP/sys/sp path; each VoIPServiceProvider reads
   * its id from its context for that same path.
   */
  private final List<VoIPServiceProvider> sp;
  private final ValueHolder<Integer> trunkRtpPort;
  private final ValueHolder<Integer> trunkSipPort;
  private final ValueHolder<Boolean> tsLocationIsRegistrar;
  private final List<VoIPTsRegEntries> tsRegEntries;
  private final ValueHolder<VoIPAuthentication> tsRegistrarAuthentication;
  private final ValueHolder<String> tsRegistrarPassword;
  private final ValueHolder<String> tsRegistrarUsername;
  private final ValueHolder<Integer> tsReservedExternalLines;
  private final List<VoIPUnknownVoIPTrunks> unknownVoIPTrunks;
  private final ValueHolder<Boolean> upnpEnabled;
  private final ValueHolder<Boolean> useSystemNameCallerId;
  private final ValueHolder<List<VoIPCodec>> externalExtensionsCodecs;

  public VoIPSystem(Context context) {
    this.context = context;
    dialNumber = ModelHelper.createList(context, "/db/VoIP/sys/dialNumber",
        VoIPDialNumber.class);
    // Unlike the service provider holders, the system holders are built with only the context and
    // path, with no publisher or property name.
    extRtpPort =
        new LoadableInteger(context, "/db/VoIP/sys/extRtpPort");
    extSipGain =
        new LoadableInteger(context, "/db/VoIP/sys/extSipGain");
    extSipPort =
        new LoadableInteger(context, "/db/VoIP/sys/extSipPort");
    externalIpExtRegistrationInterval = new LoadableEnum<>(context,
        "/db/VoIP/sys/externalIpExtRegistrationInterval",
        VoIPExternalRegInterval.class);
    faxoipEnabled =
        new LoadableBoolean(context, "/db/VoIP/sys/faxoipEnabled");
    internalIpExtRegistrationInterval = new LoadableEnum<>(context,
        "/db/VoIP/sys/internalIpExtRegistrationInterval",
        VoIPInternalRegInterval.class);
    registration = ModelHelper.createList(context, "/db/VoIP/sys/registration",
        VoIPRegistration.class);
    sipServerRegistrationInterval =
        new LoadableEnum<>(context,
        "/db/VoIP/sys/sipServerRegistrationInterval",
        SipRegistrationInterval.class);
    sp = ModelHelper.createList(context, "/db/VoIP/sys/sp",
        VoIPServiceProvider.class);
    trunkRtpPort = new LoadableInteger(context,
        "/db/VoIP/sys/trunkRtpPort");
    trunkSipPort = new LoadableInteger(context,
        "/db/VoIP/sys/trunkSipPort");
    tsLocationIsRegistrar =
        new LoadableBoolean(context, "/db/VoIP/sys/tsLocationIsRegistrar");
    tsRegEntries = ModelHelper.createList(context, "/db/VoIP/sys/tsRegEntries",
        VoIPTsRegEntries.class);
    tsRegistrarAuthentication =
        new LoadableEnum<>(context,
        "/db/VoIP/sys/tsRegistrarAuthentication",
        VoIPAuthentication.class);
    tsRegistrarPassword =
        new LoadableString(context, "/db/VoIP/sys/tsRegistrarPassword");
    tsRegistrarUsername =
        new LoadableString(context, "/db/VoIP/sys/tsRegistrarUsername");
    tsReservedExternalLines =
        new LoadableReservedLines(context,
            "/db/VoIP/sys/tsReservedExternalLines");
    unknownVoIPTrunks = ModelHelper.createList(context,
        "/db/VoIP/sys/unknownVoIPTrunks",
        VoIPUnknownVoIPTrunks.class);
    upnpEnabled =
        new LoadableBoolean(context, "/db/VoIP/sys/upnpEnabled");
    useSystemNameCallerId =
        new LoadableBoolean(context, "/db/VoIP/sys/useSystemNameCallerId");
    externalExtensionsCodecs =
        new LoadableEnumList<>(context,
            "/db/VoIP/sys/externalExtensionsCodecs", VoIPCodec.class);
  }

  /**
   * Returns the held list itself, so callers' changes act directly on this system's dial numbers.
   */
  public List<VoIPDialNumber> getDialNumber() {
    return dialNumber;
  }
  
  /**
   * Reads the value of the first dial number; an empty list makes get(0) throw
   * IndexOutOfBoundsException.
   */
  public String getBaseDialNumber() {
    return getDialNumber().get(0).getValue();
  }
  
  /**
   * Renumbers every dial number upward from the parsed start, so "100" over three entries gives
   * "100", "101" and "102". A non-numeric string throws NumberFormatException before any entry
   * changes, and counting past Integer.MAX_VALUE wraps to negative values.
   */
  public void setBaseDialNumber(String number) {
    int start = Integer.valueOf(number);
    for (VoIPDialNumber dialNumber : getDialNumber()) {
      dialNumber.setValue(String.valueOf(start++));
    }
  }
  
  /**
   * The display name is the base dial number, so it fails the same way on an empty dial number
   * list.
   */
  public String getDisplayName() {
    return getBaseDialNumber();
  }
  
  /**
   * Tells dial plan consumers to treat this entry as a VoIP number.
   */
  public DialPlanNumberType getDisplayNameType() {
    return DialPlanNumberType.VOIP_NUMBER;
  }

  public Integer getExtRtpPort() {
    return extRtpPort.getValue();
  }

  public void setExtRtpPort(Integer extRtpPort) {
    this.extRtpPort.setValue(extRtpPort);
  }

  public Integer getExtSipGain() {
    return extSipGain.getValue();
  }

  public void setExtSipGain(Integer extSipGain) {
    this.extSipGain.setValue(extSipGain);
  }

  public Integer getExtSipPort() {
    return extSipPort.getValue();
  }

  public void setExtSipPort(Integer extSipPort) {
    this.extSipPort.setValue(extSipPort);
  }

  public VoIPExternalRegInterval getExternalIpExtRegistrationInterval() {
    return externalIpExtRegistrationInterval.getValue();
  }

  public void setExternalIpExtRegistrationInterval(VoIPExternalRegInterval externalIpExtRegistrationInterval) {
    this.externalIpExtRegistrationInterval.setValue(externalIpExtRegistrationInterval);
  }

  public Boolean getFaxoipEnabled() {
    return faxoipEnabled.getValue();
  }

  public void setFaxoipEnabled(Boolean faxoipEnabled) {
    this.faxoipEnabled.setValue(faxoipEnabled);
  }

  public VoIPInternalRegInterval getInternalIpExtRegistrationInterval() {
    return internalIpExtRegistrationInterval.getValue();
  }

  public void setInternalIpExtRegistrationInterval(VoIPInternalRegInterval internalIpExtRegistrationInterval) {
    this.internalIpExtRegistrationInterval.setValue(internalIpExtRegistrationInterval);
  }

  /**
   * Returns the held list directly, like the other record lists.
   */
  public List<VoIPRegistration> getRegistration() {
    return registration;
  }

  public SipRegistrationInterval getSipServerRegistrationInterval() {
    return sipServerRegistrationInterval.getValue();
  }

  public void setSipServerRegistrationInterval(SipRegistrationInterval sipServerRegistrationInterval) {
    this.sipServerRegistrationInterval.setValue(sipServerRegistrationInterval);
  }

  /**
   * Returns the held provider list directly, so callers can act on the loaded providers.
   */
  public List<VoIPServiceProvider> getSp() {
    return sp;
  }

  public void setSp(List<VoIPServiceProvider> sp) {
  }

  public Integer getTrunkRtpPort() {
    return trunkRtpPort.getValue();
  }

  public void setTrunkRtpPort(Integer trunkRtpPort) {
    this.trunkRtpPort.setValue(trunkRtpPort);
  }

  public Integer getTrunkSipPort() {
    return trunkSipPort.getValue();
  }

  public void setTrunkSipPort(Integer trunkSipPort) {
    this.trunkSipPort.setValue(trunkSipPort);
  }

  public Boolean getTsLocationIsRegistrar() {
    return tsLocationIsRegistrar.getValue();
  }

  public void setTsLocationIsRegistrar(Boolean tsLocationIsRegistrar) {
    this.tsLocationIsRegistrar.setValue(tsLocationIsRegistrar);
  }

  public List<VoIPTsRegEntries> getTsRegEntries() {
    return tsRegEntries;
  }

  public VoIPAuthentication getTsRegistrarAuthentication() {
    return tsRegistrarAuthentication.getValue();
  }

  public void setTsRegistrarAuthentication(VoIPAuthentication tsRegistrarAuthentication) {
    this.tsRegistrarAuthentication.setValue(tsRegistrarAuthentication);
  }

  public String getTsRegistrarPassword() {
    return tsRegistrarPassword.getValue();
  }

  public void setTsRegistrarPassword(String tsRegistrarPassword) {
    this.tsRegistrarPassword.setValue(tsRegistrarPassword);
  }

  public String getTsRegistrarUsername() {
    return tsRegistrarUsername.getValue();
  }

  public void setTsRegistrarUsername(String tsRegistrarUsername) {
    this.tsRegistrarUsername.setValue(tsRegistrarUsername);
  }

  public Integer getTsReservedExternalLines() {
    return tsReservedExternalLines.getValue();
  }

  public void setTsReservedExternalLines(Integer tsReservedExternalLines) {
    this.tsReservedExternalLines.setValue(tsReservedExternalLines);
  }

  /**
   * On a live system, callers get the loaded list. Otherwise each call returns a new empty
   * ArrayList, so anything added to it is not kept.
   */
  public List<VoIPUnknownVoIPTrunks> getUnknownVoIPTrunks() {
    if (context.isLiveSystem()) {
      return unknownVoIPTrunks;
    } else {
      return new ArrayList<>();
    }
  }

  public Boolean getUpnpEnabled() {
    return upnpEnabled.getValue();
  }

  public void setUpnpEnabled(Boolean upnpEnabled) {
    this.upnpEnabled.setValue(upnpEnabled);
  }

  public Boolean getUseSystemNameCallerId() {
    return useSystemNameCallerId.getValue();
  }

  public void setUseSystemNameCallerId(Boolean useSystemNameCallerId) {
    this.useSystemNameCallerId.setValue(useSystemNameCallerId);
  }

  /**
   * Codec list for external extensions, held as VoIPCodec constants loaded from its path.
   */
  public List<VoIPCodec> getExternalExtensionsCodecs() {
    return externalExtensionsCodecs.getValue();
  }

  public void setExternalExtensionsCodecs(List<VoIPCodec> codecs) {
    this.externalExtensionsCodecs.setValue(codecs);
  }
}
