/*
 * Models one VoIP service provider record whose settings live under /db/VoIP/sys/sp, with each
 * setting kept in a ValueHolder that the getters and setters delegate to. Given a Context, every
 * setting is a loadable holder bound to its database path, this object and its property name.
 * Without a Context, plain StaticValue holders are used and the provider id reads as -1. The
 * provider id drives the target key, the TS check and the translated default name, which the
 * nested name holder stores as an empty string. applyDefaults and applyValues fill many holders at
 * once, the latter from a ServiceProviderInfo.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableEnumList;
import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableReservedLines;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.util.serviceProviders.ServiceProviderInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.value.PropertyChangePublisher;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class VoIPServiceProvider extends WeakChangeSupport implements Targetable,
        MessageSourceResolvable, Defaultable, PropertyChangePublisher {

  /**
   * Shared with the nested name holder, which logs failed name lookups at info level.
   */
  private static final Log logger =
      LogFactory.getLog(VoIPServiceProvider.class);
  /**
   * Target key used for the provider whose id is 0; every other provider gets "SP_" plus its id.
   */
  public static final String WELVOTOR_TARGET_KEY = "SP_TS";

  /**
   * Null only for instances made by the no-argument constructor; getServiceProviderId checks it
   * before any lookup.
   */
  private final Context context;
  private final ValueHolder<Boolean> active;
  private final ValueHolder<Boolean> authenticationUserNameRegistrationEnabled;
  private final ValueHolder<VoIPServiceProviderAuthenticationType> authType;
  private final ValueHolder<String> authUsername;
  private final ValueHolder<String> authPassword;
  private final ValueHolder<Boolean> pAssertedEnabled;
  private final ValueHolder<List<VoIPCodec>> codecs;
  private final ValueHolder<Boolean> disableWanIpAddrSubstitution;
  private final ValueHolder<Integer> externalSipPort;
  private final ValueHolder<String> outBoundProxy;
  private final ValueHolder<Integer> pingFrequency;
  private final ValueHolder<VoIPPingType> pingSupported;
  private final ValueHolder<String> providerName;
  private final ValueHolder<String> proxy;
  private final ValueHolder<String> realm;
  private final ValueHolder<String> registrar;
  private final ValueHolder<Integer> reservedLines;
  private final ValueHolder<Boolean> vadEnabled;

  /**
   * Builds a detached provider with no context: all holders are StaticValue, authType starts as
   * NO_AUTHENTICATION and pAssertedEnabled as false, the others get no starting value, and
   * getServiceProviderId returns -1.
   */
  public VoIPServiceProvider() {
    this.context = null;
    this.active = new StaticValue<>();
    this.authenticationUserNameRegistrationEnabled = new StaticValue<>();
    this.authType = new StaticValue<>(VoIPServiceProviderAuthenticationType.NO_AUTHENTICATION);
    this.authUsername = new StaticValue<>();
    this.authPassword = new StaticValue<>();
    this.pAssertedEnabled = new StaticValue<>(false);
    this.codecs = new StaticValue<>();
    this.disableWanIpAddrSubstitution = new StaticValue<>();
    this.externalSipPort = new StaticValue<>();
    this.outBoundProxy = new StaticValue<>();
    this.pingFrequency = new StaticValue<>();
    this.pingSupported = new StaticValue<>();
    this.providerName = new StaticValue<>();
    this.proxy = new StaticValue<>();
    this.realm = new StaticValue<>();
    this.registrar = new StaticValue<>();
    this.reservedLines = new StaticValue<>();
    this.vadEnabled = new StaticValue<>();
  }

  /**
   * Binds every setting to its path under /db/VoIP/sys/sp in the given context, passing this
   * object and the matching property name to each holder; pingSupported also gets PING_DISABLED as
   * an extra argument, and providerName uses the nested holder that maps the default name.
   */
  public VoIPServiceProvider(Context context) {
    this.context = context;
    active =
        new LoadableBoolean(context, "/db/VoIP/sys/sp/active", this, "active");
    authenticationUserNameRegistrationEnabled =
        new LoadableBoolean(context,
            "/db/VoIP/sys/sp/authenticationUserNameRegistrationEnabled", this,
            "authenticationUserNameRegistrationEnabled");
    authType = new LoadableEnum<>(context, "/db/VoIP/sys/sp/authType", this,
        "authType", VoIPServiceProviderAuthenticationType.class);
    authUsername = new LoadableString(context, "/db/VoIP/sys/sp/authUsername", this, "authUsername");
    authPassword = new LoadableString(context, "/db/VoIP/sys/sp/authPassword", this, "authPassword");
    pAssertedEnabled = new LoadableBoolean(context, "/db/VoIP/sys/sp/pAssertedEnabled", this, "pAssertedEnabled");
    codecs = new LoadableEnumList<>(context, "/db/VoIP/sys/sp/codecs", this,
        "codecs", VoIPCodec.class);
    disableWanIpAddrSubstitution =
        new LoadableBoolean(context,
            "/db/VoIP/sys/sp/disableWanIpAddrSubstitution", this,
            "disableWanIpAddrSubstitution");
    externalSipPort = new LoadableInteger(context,
        "/db/VoIP/sys/sp/externalSipPort", this, "externalSipPort");
    outBoundProxy = new LoadableString(context,
        "/db/VoIP/sys/sp/outBoundProxy", this, "outBoundProxy");
    pingFrequency = new LoadableInteger(context,
        "/db/VoIP/sys/sp/pingFrequency", this, "pingFrequency");
    pingSupported =
        new LoadableEnum<>(context, "/db/VoIP/sys/sp/pingSupported", this,
            "pingSupported", VoIPPingType.class, VoIPPingType.PING_DISABLED);
    providerName = new LoadableServiceProviderName(context,
        "/db/VoIP/sys/sp/providerName", this, "providerName");
    proxy = new LoadableString(context, "/db/VoIP/sys/sp/proxy", this, "proxy");
    realm = new LoadableString(context, "/db/VoIP/sys/sp/realm", this, "realm");
    registrar = new LoadableString(context, "/db/VoIP/sys/sp/registrar", this,
        "registrar");
    reservedLines = new LoadableReservedLines(context,
        "/db/VoIP/sys/sp/reservedLines", this, "reservedLines");
    vadEnabled = new LoadableBoolean(context, "/db/VoIP/sys/sp/vadEnabled",
        this, "vadEnabled");
  }

  /**
   * Stores the provider name as an empty string whenever it equals the translated default name for
   * this provider's id, and turns an empty stored value back into that default when loading.
   */
  private static class LoadableServiceProviderName extends LoadableString {

    /**
     * Needed at conversion time to read the current provider id for the message key.
     */
    private final VoIPServiceProvider sp;
    private static final String NAME_PREFIX = "VoipDefault_ProviderName";

    public LoadableServiceProviderName(Context context, String path,
        VoIPServiceProvider sp, String propertyName) {
      super(context, path, sp, propertyName);
      this.sp = sp;
    }

    @Override
    public String buildDbValue(String modelValue) {
      // Example: with a default of "Provider 2", saving "Provider 2" stores "" while "My SIP" is
      // stored as given; a null modelValue throws NullPointerException at equals.
      if (modelValue.equals(getDefaultName())) {
        return "";
      } else {
        return modelValue;
      }
    }

    @Override
    public String parseModelValue(String dbValue) {
      // An empty stored value means no custom name was saved, so the translated default is
      // returned instead.
      if (dbValue.length() == 0) {
        return getDefaultName();
      } else {
        return dbValue;
      }
    }

    /**
     * Looks up the message for NAME_PREFIX plus the provider id, so id 2 gives the key
     * "VoipDefault_ProviderName2". Any failure, from the service locator or the message lookup, is
     * logged and yields "", and in that case an empty stored name stays empty on load.
     */
    private String getDefaultName() {
      try {
        MessageSourceAccessor messageSource =
            (MessageSourceAccessor) ApplicationServicesLocator.services()
                .getService(MessageSourceAccessor.class);
        String key = NAME_PREFIX + sp.getServiceProviderId();
        return messageSource.getMessage(key);
      } catch (Exception e) {
        logger.info("Could not load SP name translation", e);
        return "";
      }
    }
  }

  /**
   * True only when the context reports id 0; a provider without a context has id -1 and so never
   * counts as the TS provider.
   */
  public boolean isTSServiceProvider() {
    return getServiceProviderId() == 0;
  }

  /**
   * Returns the id the context reports for the sp path, or -1 when there is no context.
   */
  public int getServiceProviderId() {
    if (context == null)
      return -1;
    return context.getContext("/db/VoIP/sys/sp");
  }

  public Boolean getActive() {
    return active.getValue();
  }

  public void setActive(Boolean active) {
    this.active.setValue(active);
  }

  public Boolean getAuthenticationUserNameRegistrationEnabled() {
    return authenticationUserNameRegistrationEnabled.getValue();
  }

  public void setAuthenticationUserNameRegistrationEnabled(
      Boolean authenticationUserNameRegistrationEnabled) {
    this.authenticationUserNameRegistrationEnabled
        .setValue(authenticationUserNameRegistrationEnabled);
  }

  public VoIPServiceProviderAuthenticationType getAuthType() {
    return authType.getValue();
  }

  public String getAuthUsername() {
    return authUsername.getValue();
  }

  public String getAuthPassword() {
    return authPassword.getValue();
  }

  public Boolean getPAssertedEnabled() {
    return pAssertedEnabled.getValue();
  }

  public List<VoIPCodec> getCodecs() {
    return codecs.getValue();
  }

  public void setCodecs(List<VoIPCodec> codecs) {
    this.codecs.setValue(codecs);
  }

  public Boolean getDisableWanIpAddrSubstitution() {
    return disableWanIpAddrSubstitution.getValue();
  }

  public void setDisableWanIpAddrSubstitution(
      Boolean disableWanIpAddrSubstitution) {
    this.disableWanIpAddrSubstitution.setValue(disableWanIpAddrSubstitution);
  }

  public Integer getExternalSipPort() {
    return externalSipPort.getValue();
  }

  public void setExternalSipPort(Integer externalSipPort) {
    this.externalSipPort.setValue(externalSipPort);
  }

  public String getOutBoundProxy() {
    return outBoundProxy.getValue();
  }

  public void setOutBoundProxy(String outBoundProxy) {
    this.outBoundProxy.setValue(outBoundProxy);
  }

  public Integer getPingFrequency() {
    return pingFrequency.getValue();
  }

  public void setPingFrequency(Integer pingFrequency) {
    this.pingFrequency.setValue(pingFrequency);
  }

  public VoIPPingType getPingSupported() {
    return pingSupported.getValue();
  }

  public void setPingSupported(VoIPPingType pingSupported) {
    this.pingSupported.setValue(pingSupported);
  }

  public String getProviderName() {
    return providerName.getValue();
  }

  public void setProviderName(String providerName) {
    this.providerName.setValue(providerName);
  }

  public String getProxy() {
    return proxy.getValue();
  }

  public void setProxy(String proxy) {
    this.proxy.setValue(proxy);
  }

  public String getRealm() {
    return realm.getValue();
  }

  public void setRealm(String realm) {
    this.realm.setValue(realm);
  }

  public String getRegistrar() {
    return registrar.getValue();
  }

  public void setRegistrar(String registrar) {
    this.registrar.setValue(registrar);
  }

  public Integer getReservedLines() {
    return reservedLines.getValue();
  }

  public void setReservedLines(Integer reservedLines) {
    this.reservedLines.setValue(reservedLines);
  }

  public Boolean getVadEnabled() {
    return vadEnabled.getValue();
  }

  public void setVadEnabled(Boolean vadEnabled) {
    this.vadEnabled.setValue(vadEnabled);
  }

  /**
   * Example: id 0 gives "SP_TS", id 5 gives "SP_5", and a provider without a context gives
   * "SP_-1". The id is read twice, and each read asks the context again.
   */
  @Override
  public String getTargetKey() {
    if (getServiceProviderId() == 0) {
      return WELVOTOR_TARGET_KEY;
    } else {
      return "SP_" + getServiceProviderId();
    }
  }

  /**
   * Unboxes the stored Boolean, so a holder with no value makes this throw NullPointerException.
   */
  @Override
  public boolean isTargetActive() {
    return getActive();
  }

  /**
   * Arguments for message formatting: index 0 is the provider id and index 1 is the provider name.
   */
  public Object[] getArguments() {
    return new Object[] { getServiceProviderId(), getProviderName() };
  }

  /**
   * No message codes are given, so a Spring MessageSource resolving this object falls back to
   * getDefaultMessage, which is the provider name.
   */
  public String[] getCodes() {
    return new String[] {};
  }

  public String getDefaultMessage() {
    return getProviderName();
  }

  /**
   * Calls defaultValue on every holder except authType, authUsername, authPassword and
   * pAssertedEnabled, which keep their current values.
   */
  public void applyDefaults() {
    active.defaultValue();
    authenticationUserNameRegistrationEnabled.defaultValue();
    codecs.defaultValue();
    disableWanIpAddrSubstitution.defaultValue();
    externalSipPort.defaultValue();
    outBoundProxy.defaultValue();
    pingFrequency.defaultValue();
    pingSupported.defaultValue();
    providerName.defaultValue();
    proxy.defaultValue();
    realm.defaultValue();
    registrar.defaultValue();
    reservedLines.defaultValue();
    vadEnabled.defaultValue();
  }

  /**
   * Copies only the fields that the ServiceProviderInfo reports through hasValue, going through
   * the setters so each change passes through the holders. Vad and name have no hasValue check and
   * are set on every call.
   */
  public void applyValues(ServiceProviderInfo defaults) {
    if (defaults.hasValue("proxy")) {
      setProxy(defaults.getProxy());
    }
    if (defaults.hasValue("outbound")) {
      setOutBoundProxy(defaults.getOutbound());
    }
    if (defaults.hasValue("realm")) {
      setRealm(defaults.getRealm());
    }
    if (defaults.hasValue("registrar")) {
      setRegistrar(defaults.getRegistrar());
    }
    // Each codec name is matched to a VoIPCodec constant, and a name that matches none is logged
    // and skipped. Two names with one unknown yield a one-element list, and a list of only unknown
    // names yields an empty list that still replaces the current codecs.
    if (defaults.hasValue("supportedCodecs")) {
      List<VoIPCodec> codecs = new ArrayList<>();
      for (String str : defaults.getSupportedCodecs()) {
        try {
          codecs.add(VoIPCodec.valueOf(str));
        } catch (Exception e) {
          logger.error(str + " is not a valid codec", e);
        }
      }
      setCodecs(codecs);
    }
    // Chooses a simple ping or no ping from the keepAlive flag; the keepAliveMethod block below
    // runs afterwards and, when present, overrides this choice.
    if (defaults.hasValue("keepAlive")) {
      setPingSupported(defaults.isKeepAlive() ? VoIPPingType.SIMPLE_PING_ENABLED
          : VoIPPingType.PING_DISABLED);
    }
    // With keep-alive on, the method name must match a VoIPPingType constant. Otherwise valueOf
    // throws IllegalArgumentException, which is not caught here, so applyValues stops before the
    // later fields are set.
    if (defaults.hasValue("keepAliveMethod")) {
      if (defaults.isKeepAlive()) {
        setPingSupported(
            VoIPPingType.valueOf(defaults.getKeepAliveMethod()));
      } else {
        setPingSupported(VoIPPingType.PING_DISABLED);
      }
    }
    if (defaults.hasValue("keepAliveTimer")) {
      setPingFrequency(defaults.getKeepAliveTimer());
    }
    if (defaults.hasValue("disablePublicIP")) {
      setDisableWanIpAddrSubstitution(defaults.isDisablePublicIP());
    }
    if (defaults.hasValue("userNameAuthentication")) {
      setAuthenticationUserNameRegistrationEnabled(
          defaults.isUserNameAuthentication());
    }

    // Set without a hasValue check, so these two always take the values from defaults.
    setVadEnabled(defaults.isVad());
    setProviderName(defaults.getName());
  }
}
