/*
 * Defines the fixed set of VoIP service providers, SP_TS and SP_1 to SP_4, each a singleton that
 * also carries that provider's editable settings for a form. Instance fields hold per-provider
 * values. The TS registrar and WAN fields, locationIsRegistrar and fileMode are static and shared
 * by every constant, so writing through any constant changes them for all. The enum also supplies
 * the form's disable rules, an input filter for baseVoIPNumber and validation rules, which refer
 * to its properties by name, such as active, index and notTSProvider.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedValueNumberTextComponentFilter;
import com.welvotor.phoenix.constraints.DisplayNameConstraint;
import com.welvotor.phoenix.constraints.IfThenConstraint;
import com.welvotor.phoenix.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.constraints.UniqueDisplayNameRangeConstraint;
import com.welvotor.phoenix.data.impl.QueryUtil;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.ipconfiguration.IPType;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.DisplayValueProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;
import com.welvotor.phoenix.voipconfiguration.VoIPConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.binding.form.FormModel;
import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.factory.Constraints;
import org.springframework.rules.support.DefaultRulesSource;

public enum ServiceProviderEnum implements DisplayValueProvider, DisableRulesProvider, ComponentFilterProvider,
ValidationRulesProvider {
	
	/**
	 * Declaration order fixes getIndex: SP_TS is 0 and SP_1 to SP_4 are 1 to 4. The rules below
	 * match index 0 to single out SP_TS, so reordering the constants changes which provider they
	 * hit.
	 */
	SP_TS("TS"),
	
	
	SP_1("SP 1"),
	SP_2("SP 2"),
	SP_3("SP 3"),
	SP_4("SP 4");
	

	public static final String[] ALL_CODECS = new String[]{ "G729", "G711u", "G726", "G711a" };
    private static final String DEFAULT_PING = "SIMPLE_PING_ENABLED";

	private boolean active;
	private List<String> codecs;
	/**
	 * Each rule names a form property, another property of this enum and a value, so these names
	 * must stay in step with the getters and setters here. Each constant gets its own array, and
	 * getDisableRules returns it directly.
	 */
	private DisabledRule[] disableRules = { 
			new DisabledRule("providerName", "active", Boolean.FALSE) ,
			new DisabledRule("providerName", "active", Boolean.FALSE) ,
			new DisabledRule("proxy", "active", Boolean.FALSE) ,
			new DisabledRule("outBoundProxy", "active", Boolean.FALSE),
			new DisabledRule("realm", "active", Boolean.FALSE),
			new DisabledRule("registrar", "active", Boolean.FALSE),
			new DisabledRule("disableWanIpAddrSubstitution", "active", Boolean.FALSE),
			new DisabledRule("reservedLines", "active", Boolean.FALSE),
			new DisabledRule("pingFrequency", "active", Boolean.FALSE),
			new DisabledRule("pingSupported", "active", Boolean.FALSE),
			new DisabledRule("pingEnabled",  "active", Boolean.FALSE) ,
			new DisabledRule("userNameAuthentication",  "active", Boolean.FALSE) ,
			new DisabledRule("vadEnabled",  "active", Boolean.FALSE) ,
			new DisabledRule("tsRegistrarUsername",  "tsRegistrarAuthentication", VoIPConfiguration.Authentication.AUTH_NONE),
			new DisabledRule("tsRegistrarPassword",  "tsRegistrarAuthentication", VoIPConfiguration.Authentication.AUTH_NONE) ,

			new DisabledRule("realm", "index", Integer.valueOf(0)),
			new DisabledRule("registrar", "index", Integer.valueOf(0)),
			new DisabledRule("outBoundProxy", "index", Integer.valueOf(0)),
			
			new DisabledRule("proxy", "locationIsRegistrar",  Boolean.TRUE) {
				// Narrows the inherited check to SP_TS: for any other provider,
				// locationIsRegistrar never disables the proxy field.
				@Override
				public boolean disable(FormModel fm) {
					if(SP_TS.equals(fm.getFormObject()))
						return super.disable(fm);
					else
						return false;
				}
			},
			new DisabledRule("proxy", "index", null),
		
	};
	
	private boolean disableWanIpAddrSubstitution;
	private int externalSipPort = 0;
	private final String id;
	private String maxIncoming;
	private String maxOutgoing;
	private String maxPorts;
	private String outBoundProxy;
	/**
	 * pingSupported starts as null, so isPingEnabled reports true until a value is set.
	 */
	private String pingFrequency = null;
	private String pingSupported = null;
	private String providerName;
	private String proxy = "";
	private String realm = "";
	private String registrar = "";
	private int reservedLines;
	private boolean tsActive = true;
	private boolean userNameAuthentication = true;
	private boolean vadEnabled;
	/**
	 * Static, so there is one flag for all providers; isFileMode reads it through any constant.
	 */
	private static boolean fileMode;
	
	ServiceProviderEnum(String id) {
		this.id = id;
	}
	
	/**
	 * Read as the notTSProvider property that the validation rule tests.
	 */
	public boolean isNotTSProvider() {
		return this != SP_TS;
	}
	
	
	public List<String> getCodecs() {
		return codecs;
	}
	
	public DisabledRule[] getDisableRules() {
		return disableRules;
	}

	@Override
	public Map<String, ComponentFilter> getComponentFilters() {
		Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();
		filters.put("baseVoIPNumber", new LimitedValueNumberTextComponentFilter(0, 99999));
		return filters;
	}
	
	@Override
	public RulesSource	getValidationRules() {
		final DefaultRulesSource source = new DefaultRulesSource();
		final Rules rules = new Rules(getClass());
		
		Constraints c = Constraints.instance();

		int voipNumRange = QueryUtil.getMaxOccurrences("/db/VoIP/sys/dialNumber");

		rules.add(new DisplayNameConstraint(DisplayNameType.VOIP, "baseVoIPNumber", "dialPlanMode"));
		rules.add(new UniqueDisplayNameRangeConstraint(DisplayNameType.VOIP, voipNumRange, "baseVoIPNumber", "uniqueDisplayNameList"));
		
		// if not TS, proxy not empty
		rules.add(new IfThenConstraint(c.eq("notTSProvider", true), new NotEmptyConstraint("proxy")));
		
		source.addRules(rules);
		return source;
	}

	
	/**
	 * Null until setProviderName is called, since the constructor sets only id.
	 */
	public String getDisplayValue() {
		return providerName;
	}

	public int getExternalSipPort() {
		return externalSipPort;
	}

	public final boolean isFileMode() {
		return fileMode;
	}

	/**
	 * @param fileMode the fileMode to set
	 */
	public static final void setFileMode(boolean fileMode) {
		ServiceProviderEnum.fileMode = fileMode;
	}
	
	public String getID() {
		return id;
	}
	
	/**
	 * Backs the index property that the disable rules compare with 0.
	 */
	public int getIndex() {
		return ordinal();
	}
	
	public String getMaxIncoming() {
		return maxIncoming;
	}

	public String getMaxOutgoing() {
		return maxOutgoing;
	}

	public String getMaxPorts() {
		return maxPorts;
	}

	public String getOutBoundProxy() {
		return outBoundProxy;
	}

	public String getPingFrequency() {
		return pingFrequency;
	}

	public String getPingSupported() {
		return pingSupported;
	}

	public String getProviderName() {
		return providerName;
	}

	public String getProxy() {
		return proxy;
	}

	public String getProxyDirect() {
		return proxy;
	}

	public String getRealm() {
		return realm;
	}

	public String getRegistrar() {
		return registrar;
	}

	public int getReservedLines() {
		return reservedLines;
	}
	public boolean isActive() {
		return active;
	}

	public boolean isDisableWanIpAddrSubstitution() {
		return disableWanIpAddrSubstitution;
	}

	/**
	 * True for any value other than exactly PING_DISABLED, including null or an unrecognised
	 * string.
	 */
	public boolean isPingEnabled() {
		return !"PING_DISABLED".equals(pingSupported);
	}

	public boolean isTsActive() {
		return tsActive;
	}

	public boolean isUserNameAuthentication() {
		return userNameAuthentication;
	}

	public boolean isVadEnabled() {
		return vadEnabled;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	public void setCodecs(List<String> codecs) {
		this.codecs = codecs;
	}
	
	public void setDisableWanIpAddrSubstitution(boolean disableWanIpAddrSubstitution) {
		this.disableWanIpAddrSubstitution = disableWanIpAddrSubstitution;
	}

	public void setExternalSipPort(int externalSipPort) {
		this.externalSipPort = externalSipPort;
	}

	public void setMaxIncoming(String maxIncoming) {
		this.maxIncoming = maxIncoming;
	}

	public void setMaxOutgoing(String maxOutgoing) {
		this.maxOutgoing = maxOutgoing;
	}

	public void setMaxPorts(String maxPorts) {
		this.maxPorts = maxPorts;
	}

	public void setOutBoundProxy(String outBoundProxy) {
		this.outBoundProxy = outBoundProxy;
	}

	public void setPingEnabled(boolean enable) {
		// Enabling always writes DEFAULT_PING, replacing any other enabled value stored through
		// setPingSupported; disabling writes PING_DISABLED.
		this.pingSupported = enable ? DEFAULT_PING : "PING_DISABLED";
	}

	public void setPingFrequency(String pingFrequency) {
		this.pingFrequency = pingFrequency;
	}

	public void setPingSupported(String pingSupported) {
		this.pingSupported = pingSupported;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public void setRegistrar(String registrar) {
		this.registrar = registrar;
	}

	public void setReservedLines(int reservedLines) {
		this.reservedLines = reservedLines;
	}

	
	// TS Configuration
	private static com.welvotor.phoenix.voipconfiguration.VoIPConfiguration.Authentication  tsRegistrarAuthentication = com.welvotor.phoenix.voipconfiguration.VoIPConfiguration.Authentication.AUTH_NONE;
	/**
	 * These TS fields, like tsRegistrarAuthentication above, are static: there is one copy for all
	 * constants, so setting them through SP_1 also changes what SP_TS reads.
	 * tsRegistrarAuthentication starts at AUTH_NONE, the value the username and password disable
	 * rules test.
	 */
	private static String   tsRegistrarPassword;
	private static String   tsRegistrarUsername;
	private static String   tsWanIPAddress;
	private static String 	tsWanIpFQDN;
	private static IPType   tsWanIpType;

	public final com.welvotor.phoenix.voipconfiguration.VoIPConfiguration.Authentication getTsRegistrarAuthentication() {
		return tsRegistrarAuthentication;
	}
	
	public final void setTsRegistrarAuthentication(
			com.welvotor.phoenix.voipconfiguration.VoIPConfiguration.Authentication tsRegistrarAuthentication) {
		// Setting AUTH_NONE meets the condition of the tsRegistrarUsername and tsRegistrarPassword
		// disable rules.
		ServiceProviderEnum.tsRegistrarAuthentication = tsRegistrarAuthentication;
	}
	
	public final String getTsRegistrarUsername() {
		return tsRegistrarUsername;
	}
	
	public final void setTsRegistrarUsername(String tsRegistrarUsername) {
		ServiceProviderEnum.tsRegistrarUsername = tsRegistrarUsername;
	}
	
	public final String getTsRegistrarPassword() {
		return tsRegistrarPassword;
	}
	
	public final void setTsRegistrarPassword(String tsRegistrarPassword) {
		ServiceProviderEnum.tsRegistrarPassword = tsRegistrarPassword;
	}

	public final String getTsWanIpFQDN() {
		return tsWanIpFQDN;
	}

	public final void setTsWanIpFQDN(String tsWanIpFQDN) {
		ServiceProviderEnum.tsWanIpFQDN = tsWanIpFQDN;
	}
	
	public final String getTsWanIPAddress() {
		return tsWanIPAddress;
	}

	public final void setTsWanIPAddress(String tsWanIPAddress) {
		ServiceProviderEnum.tsWanIPAddress = tsWanIPAddress;
	}

	public final IPType getTsWanIpType() {
		return tsWanIpType;
	}

	public final void setTsWanIpType(IPType tsWanIpType) {
		ServiceProviderEnum.tsWanIpType = tsWanIpType;
	}

	public void setUserNameAuthentication(boolean userNameAuthentication) {
		this.userNameAuthentication = userNameAuthentication;
	}

	public void setVadEnabled(boolean vadEnabled) {
		this.vadEnabled = vadEnabled;
	}

	public void setLocationIsRegistrar(boolean locationIsRegistrar) {
		// Static like the TS fields, so the value applies to every provider, while the proxy rule
		// above reacts to it only for SP_TS.
		ServiceProviderEnum.locationIsRegistrar = locationIsRegistrar;
	}
	
	public boolean isLocationIsRegistrar() {
		return locationIsRegistrar;
	}
	

	/**
	 * baseVoIPNumber, uniqueDisplayNameList and dialPlanMode are the properties the validation
	 * rules name. They are kept per constant and start as 0, null and null.
	 */
	public void setBaseVoIPNumber(int baseVoIPNumber) {
		this.baseVoIPNumber = baseVoIPNumber;
	}

	public int getBaseVoIPNumber() {
		return baseVoIPNumber;
	}
	
	public List<Object> getUniqueDisplayNameList() {
		return uniqueDisplayNameList;
	}

	public void setUniqueDisplayNameList(List<Object> uniqueDisplayNameList) {
		this.uniqueDisplayNameList = uniqueDisplayNameList;
	}

	public DialPlanMode getDialPlanMode() {
		return dialPlanMode;
	}

	public void setDialPlanMode(DialPlanMode dialPlanMode) {
		this.dialPlanMode = dialPlanMode;
	}
	
	/**
	 * Declared here but read by the accessors above; as a static it holds a single value for the
	 * whole enum.
	 */
	private static boolean locationIsRegistrar;
	private int baseVoIPNumber;
	private List<Object> uniqueDisplayNameList;
	private DialPlanMode dialPlanMode;

	

	
}
