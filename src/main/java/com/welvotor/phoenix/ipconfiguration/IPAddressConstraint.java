/*
 * Validation rule for one box's IP address, the property box[unit].ipAddress. It passes when
 * addresses are obtained automatically or an octet is still empty. Otherwise it fails if the
 * address equals the default gateway, matches another active box, or lies outside the subnet
 * formed by the mask and gateway.
 */
package com.welvotor.phoenix.ipconfiguration;

import com.welvotor.phoenix.constraints.AbstractPhoenixConstraint;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.springframework.binding.PropertyAccessStrategy;

public class IPAddressConstraint extends AbstractPhoenixConstraint {
	private static final String fDefaultGateway = "defaultGateway";
	private static final String fObtainIPInfo = "obtainIpInfo";
	private static final String fSubnetMask = "subnetMask";
	
	private static final Pattern INCOMPLETE = Pattern.compile("\\.{2,3}");
	private static final MessageFormat IP_ADDRESS = new MessageFormat("box[{0}].ipAddress");
	private static final MessageFormat ACTIVE = new MessageFormat("box[{0}].active");
	
	private final int unit;
	
	public IPAddressConstraint(int unit) {
		super(IP_ADDRESS.format(new Object[] { unit }));
		this.unit = unit;
	}
	
	/**
	 * Re-run when the gateway, mask or obtain mode changes, or when any box[n].ipAddress or
	 * box[n].active property changes.
	 */
	@Override
	public boolean isDependentOn(String propertyName) {
		if (fDefaultGateway.equals(propertyName)) {
			return true;
		}
		if (fObtainIPInfo.equals(propertyName)) {
			return true;
		}
		if (fSubnetMask.equals(propertyName)) {
			return true;
		}
		try {
			IP_ADDRESS.parse(propertyName);
			return true;
		} catch (Exception e) {
			// Ignore
		}
		try {
			ACTIVE.parse(propertyName);
			return true;
		} catch (Exception e) {
			// Ignore
		}
		return super.isDependentOn(propertyName);
	}
	
	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		String obtainIpInfo = (String) accessStrategy.getPropertyValue(fObtainIPInfo);	
		
		if("AUTO".equals(obtainIpInfo)){
			return true;
		}
			
		String subnetMask = (String) accessStrategy.getPropertyValue(fSubnetMask);
		String defaultGateway = (String) accessStrategy.getPropertyValue(fDefaultGateway);
		String toBeTested = (String) accessStrategy.getPropertyValue(getPropertyName());
		// Two or three dots in a row mean an octet is still empty, as in 192..1.5, so the value is
		// not judged yet.
		if (INCOMPLETE.matcher(toBeTested).find()) {
			return true;
		}
		
		//Test default gateway
		if (toBeTested.equals(defaultGateway)) {
			return false;
		}
		// Only boxes 0 to 3 other than this one are compared, and only those that are active.
		for (int ix = 0; ix < 4; ix ++) {
			if (ix == unit) {
				continue;
			}
			Boolean active = (Boolean) accessStrategy.getPropertyValue(ACTIVE.format(new Object[] { ix }));
			if (active) {
				String ipAddress = (String) accessStrategy.getPropertyValue(IP_ADDRESS.format(new Object[] { ix }));
				if (ipAddress.equals(toBeTested)) {
					return false;
				}
			}
		}
		
		try {
			IPAddressParser parser = new IPAddressParser(subnetMask, defaultGateway);
			return parser.isValid(toBeTested);
		} catch (IllegalIPAddressException exception) {
			return false;
		}
	}
}
