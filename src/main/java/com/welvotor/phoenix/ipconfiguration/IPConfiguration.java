/*
 * Holds the network setup for four units, plus WAN, gateway and proxy settings, as a bean that a
 * form binds by property path. The constructor fills four unit slots and then builds two fixed
 * rule sets: disable rules that tie fields to other properties' values, and validation constraints
 * for the address fields. The provider interfaces hand out both rule sets. isAutomatic,
 * getForwardingLinkKey and getGatewayDisplay compute display values from the stored UPnP status,
 * gateway name and gateway MAC on every call.
 */
package com.welvotor.phoenix.ipconfiguration;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.constraint.And;
import org.springframework.rules.support.DefaultRulesSource;

public class IPConfiguration implements DisableRulesProvider, ValidationRulesProvider {
	private static final Log LOG = LogFactory.getLog(IPConfiguration.class);

	/**
	 * Protected so the form in this package can write it into wanIpChecker from its defaults
	 * button.
	 */
	protected static final String DEFAULT_CHECKER = "checkip.vendor.example";

	private static final String AUTOMATIC_LINK = "ipconfiguration.forwarding.auto.label";

	private static final String MANUAL_LINK = "ipconfiguration.forwarding.manual.label";

	private String alternateDNS;

	/**
	 * Rules and the form address these slots by path as box[0] to box[3]. The constructor fills
	 * all four, and setBox replaces the whole array.
	 */
	private UnitIPInformation[] box = new UnitIPInformation[4];

	private String defaultGateway;

	private DisabledRule[] disabledRules;

	private String ftpServerHostInfo;

	private String gatewayMAC; // this is the physical address of the gateway, without

	// any delimiter

	private String gatewayName; // comma-separated list; the first entry is shown as the gateway name

	private String httpServerHostInfo;

	private String ipConfigurationPort;

    private String obtainIpInfo;

	private String preferredDNS;

	private String proxy;

	private boolean rportEnabled;

	private String subnetMask;

	private boolean tsLocationIsRegistrar;

	private String upnpSystemStatus;

	/**
	 * Created once and filled by createValidationRules. getValidationRules returns this same
	 * instance each time.
	 */
	private final DefaultRulesSource validationRuleSource = new DefaultRulesSource();

	private String wanIPAddress;

	private String wanIpChecker;

	private String wanIpFQDN;

	private IPType wanIpType;

	public IPConfiguration() {
		// Slot ix - 1 gets number ix, so box[0] is built with 1 and box[3] with 4.
		for (int ix = 1; ix < 5; ix++) {
			box[ix - 1] = new UnitIPInformation(ix);
		}
		createDisabledRules();
		createValidationRules();
	}

	public String getAlternateDNS() {
		return alternateDNS;
	}

	public UnitIPInformation[] getBox() {
		return box;
	}

	public String getDefaultGateway() {
		return defaultGateway;
	}

	/**
	 * Returns the same value as getDefaultGateway under a second property name. The form binds
	 * this name to a hyperlink and the plain name to an address field.
	 */
	public String getDefaultGatewayToString() {
		return defaultGateway;
	}

	@Override
	public DisabledRule[] getDisableRules() {
		return disabledRules;
	}

	/**
	 * Picks one of two message keys from isAutomatic. The form shows the key as a link, and the
	 * link's click handler checks isAutomatic again to choose a command.
	 */
	public String getForwardingLinkKey() {
		return isAutomatic() ? AUTOMATIC_LINK : MANUAL_LINK;
	}

	public String getFtpServerHostInfo() {
		return ftpServerHostInfo;
	}

	public String getGatewayMAC() {
		return gatewayMAC;
	}

	public String getGatewayName() {
		return gatewayName;
	}

	public String getHttpServerHostInfo() {
		return httpServerHostInfo;
	}

	public String getIpConfigurationPort() {
		return ipConfigurationPort;
	}

	public String getObtainIpInfo() {
		return obtainIpInfo;
	}

	public String getPreferredDNS() {
		return preferredDNS;
	}

	public String getProxy() {
		return proxy;
	}

	public boolean getRportEnabled() {
		return rportEnabled;
	}

	public String getSubnetMask() {
		return subnetMask;
	}

	public String getUpnpSystemStatus() {
		return upnpSystemStatus;
	}

	@Override
	public RulesSource getValidationRules() {
		return validationRuleSource;
	}

	public String getWanIPAddress() {
		return wanIPAddress;
	}

	public String getWanIpChecker() {
		return wanIpChecker;
	}

	public String getWanIpFQDN() {
		return wanIpFQDN;
	}

	public IPType getWanIpType() {
		return wanIpType;
	}

	/**
	 * Parses the text after the first colon and drops its first character. For "status: 1" the
	 * piece is " 1", substring(1) gives "1", and the result is true. For "status: 0" the result is
	 * false. A null or empty status counts as manual. A status with no colon throws
	 * ArrayIndexOutOfBoundsException, and a piece that is not a number throws
	 * NumberFormatException.
	 */
	public boolean isAutomatic() {
		if (null == upnpSystemStatus || upnpSystemStatus.length() == 0) {
			return false;
		}
		String str = upnpSystemStatus.split(":")[1];
		int num = Integer.parseInt(str.substring(1, str.length()));
		if (num < 0) {
			LOG.error("Unknown upnp status: setting configuration to manual");
		}
		return (0 != num);
	}

	public boolean isTsLocationIsRegistrar() {
		return tsLocationIsRegistrar;
	}

	public void setAlternateDNS(final String alternateDNS) {
		this.alternateDNS = alternateDNS;
	}

	public void setBox(UnitIPInformation[] box) {
		this.box = box;
	}

	public void setDefaultGateway(String defaultGateway) {
		this.defaultGateway = defaultGateway;
	}

	public void setFtpServerHostInfo(String ftpServerHostInfo) {
		this.ftpServerHostInfo = ftpServerHostInfo;
	}

	public void setGatewayMAC(final String gatewayMAC) {
		// Stored trimmed so that getGatewayDisplay's length and prefix checks see only the digits.
		// A null argument throws NullPointerException from trim.
		this.gatewayMAC = gatewayMAC.trim();
	}

	public void setGatewayName(final String gatewayName) {
		this.gatewayName = gatewayName;
	}

	public void setHttpServerHostInfo(String httpServerHostInfo) {
		this.httpServerHostInfo = httpServerHostInfo;
	}

	public void setIpConfigurationPort(String ipConfigurationPort) {
		this.ipConfigurationPort = ipConfigurationPort;
	}

	public void setObtainIpInfo(String obtainIpInfo) {
		this.obtainIpInfo = obtainIpInfo;
	}

	public void setPreferredDNS(String preferredDNS) {
		this.preferredDNS = preferredDNS;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public void setRportEnabled(boolean portEnabled) {
		this.rportEnabled = portEnabled;
	}

	public void setSubnetMask(String subnetMask) {
		this.subnetMask = subnetMask;
	}

	public void setTsLocationIsRegistrar(boolean tsLocationIsRegistrar) {
		this.tsLocationIsRegistrar = tsLocationIsRegistrar;
	}

	public void setUpnpSystemStatus(String upnpSystemStatus) {
		this.upnpSystemStatus = upnpSystemStatus;
	}

	public void setWanIPAddress(String wanIPAddress) {
		this.wanIPAddress = wanIPAddress;
	}

	public void setWanIpChecker(String wanIpChecker) {
		this.wanIpChecker = wanIpChecker;
	}

	public void setWanIpFQDN(String wanIpFQDN) {
		this.wanIpFQDN = wanIpFQDN;
	}

	public void setWanIpType(IPType wanIpType) {
		this.wanIpType = wanIpType;
	}

	/**
	 * Chooses in order: the first comma-separated gateway name, else a router name looked up by
	 * MAC prefix, else one of two fallback keys. For gatewayName "HomeBox,Spare" it returns
	 * "HomeBox".
	 */
	public String getGatewayDisplay() {
		String retVal = null;
		if (null != gatewayName && 0 != gatewayName.length()) {
			retVal = gatewayName.split(",")[0];
		} else {
			// A MAC that is null, shorter than 12 characters or equal to the literal compared here
			// skips the lookup and gives Router_Name_NoFound.
			if (null != gatewayMAC && gatewayMAC.length() >= 12 && !gatewayMAC.equals("000000000000")) {
				// the first six hex digits of the mac address identify the company
				// which makes the router
				String lookup = "MAC" + gatewayMAC.substring(0, 6);
				// The router list is constructed on each call. For MAC "001122AABBCC" the path
				// read is /WelvotorRouters/MAC001122/name, and a null answer falls back to
				// Router_Name_Other.
				XMLConfiguration routerList = new XMLConfiguration("ApplicationFiles/Routers/routerList.xml");
				String router = routerList.get("/WelvotorRouters/" + lookup + "/name");
				if (null != router) {
					retVal = router;
				} else {
					retVal = "Router_Name_Other";
				}
			} else {
				retVal = "Router_Name_NoFound";
			}
		}
		return retVal;
	}

	/**
	 * Each rule ties a field path to another property and a value. The four unit address fields
	 * are tied to their own slot's active flag being false. The unit addresses, DNS, mask and
	 * gateway fields are tied to obtainIpInfo being AUTO. The two WAN fields are tied to opposite
	 * IPType values.
	 */
	private void createDisabledRules() {
		List<DisabledRule> rules = new ArrayList<DisabledRule>();
		rules.add(new DisabledRule("box[0].ipAddress", "box[0].active", false));
		rules.add(new DisabledRule("box[1].ipAddress", "box[1].active", false));
		rules.add(new DisabledRule("box[2].ipAddress", "box[2].active", false));
		rules.add(new DisabledRule("box[3].ipAddress", "box[3].active", false));
		rules.add(new DisabledRule("box[0].ipAddress", "obtainIpInfo", "AUTO"));
		rules.add(new DisabledRule("box[1].ipAddress", "obtainIpInfo", "AUTO"));
		rules.add(new DisabledRule("box[2].ipAddress", "obtainIpInfo", "AUTO"));
		rules.add(new DisabledRule("box[3].ipAddress", "obtainIpInfo", "AUTO"));
		rules.add(new DisabledRule("preferredDNS", "obtainIpInfo", "AUTO"));
		rules.add(new DisabledRule("alternateDNS", "obtainIpInfo", "AUTO"));
		rules.add(new DisabledRule("subnetMask", "obtainIpInfo", "AUTO"));
		rules.add(new DisabledRule("defaultGateway", "obtainIpInfo", "AUTO"));
		rules.add(new DisabledRule("wanIPAddress", "wanIpType", IPType.DYNAMIC));
		rules.add(new DisabledRule("wanIpChecker", "wanIpType", IPType.STATIC));
		// The list holds 14 rules, so toArray allocates a new 14-element array; the size-1
		// argument only gives the element type.
		disabledRules = rules.toArray(new DisabledRule[1]);
	}

	/**
	 * The rules are keyed by this class. Each field gets the address format check, and the subnet
	 * mask and each unit address also need a second constraint through And.
	 */
	private void createValidationRules() {
		Rules rules = new Rules(getClass());
		rules.add(new And(new SimpleIPAddressConstraint("subnetMask"), new SubnetMaskConstraint("subnetMask")));
		rules.add(new SimpleIPAddressConstraint("alternateDNS"));
		rules.add(new SimpleIPAddressConstraint("preferredDNS"));
		rules.add(new SimpleIPAddressConstraint("defaultGateway"));
		// Each unit address pairs the format check with IPAddressConstraint, which gets the same
		// slot index as the path.
		rules.add(new And(new SimpleIPAddressConstraint("box[0].ipAddress"), new IPAddressConstraint(0)));
		rules.add(new And(new SimpleIPAddressConstraint("box[1].ipAddress"), new IPAddressConstraint(1)));
		rules.add(new And(new SimpleIPAddressConstraint("box[2].ipAddress"), new IPAddressConstraint(2)));
		rules.add(new And(new SimpleIPAddressConstraint("box[3].ipAddress"), new IPAddressConstraint(3)));
		validationRuleSource.addRules(rules);
	}
}
