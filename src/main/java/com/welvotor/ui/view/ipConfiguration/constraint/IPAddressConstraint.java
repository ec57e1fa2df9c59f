/*
 * Checks that a property holds a dotted IPv4 address of four numbers from 0 to 255. Unless this is
 * turned off in the constructor, it also checks that the address is neither the network address
 * nor the broadcast address of the configured subnet mask. The check passes at once when
 * obtainIpInfo is LanIPType.AUTO. On failure, test sets an error type key before returning false,
 * and BoxIPAddressConstraint reuses ipAddressToLong for its subnet arithmetic.
 */
package com.welvotor.ui.view.ipConfiguration.constraint;

import com.welvotor.model.LanIPType;
import com.welvotor.ui.constraints.AbstractPhoenixConstraint;

import org.springframework.binding.PropertyAccessStrategy;

public class IPAddressConstraint extends AbstractPhoenixConstraint {
	protected static final String OBTAIN_INFO_PROP = "system.ipConfig.obtainIpInfo"; //$NON-NLS-1$
	protected static final String SUBNET_MASK_PROP = "system.ipConfig.subnetMask"; //$NON-NLS-1$
	
	private static final Long MAX_IP_ADDRESS = 4294967295L;
	
	private final boolean validateReservedSubnetIPs; 
		
	public IPAddressConstraint(String propertyName) {
		this(propertyName, true);
	}
	
	public IPAddressConstraint(String propertyName, boolean validateReservedSubnetIPs) {
		super(propertyName);
		this.validateReservedSubnetIPs = validateReservedSubnetIPs;
	}

	@Override
	public boolean isDependentOn(String propertyName) {
		if (OBTAIN_INFO_PROP.equals(propertyName) || SUBNET_MASK_PROP.equals(propertyName)) {
			return true;
		} else {
			return super.isDependentOn(propertyName);
		}
	}

	protected boolean test(PropertyAccessStrategy accessStrategy) {
		if (isDHCPEnabled(accessStrategy)) {
			return true;
		}
		
		if (!isValidIPAddress(accessStrategy)) {
			setType("IPAddressConstraint.invalidIPAddress"); //$NON-NLS-1$
			return false;
		}
		
		return true;
	}
	
	protected boolean isDHCPEnabled(PropertyAccessStrategy accessStrategy) {
		return LanIPType.AUTO.equals(accessStrategy.getPropertyValue(OBTAIN_INFO_PROP));
	}
	
	private boolean isValidIPAddress(PropertyAccessStrategy accessStrategy) {
		String ipAddressStr = (String)accessStrategy.getPropertyValue(getPropertyName());
		
		if (ipAddressStr == null || ipAddressStr.length() == 0) {
			return false;
		}
		
		// The -1 limit keeps trailing empty parts, so "1.2.3." gives four parts whose last one
		// fails to parse.
		String[] parts = ipAddressStr.split("\\.", -1); //$NON-NLS-1$
		
		if (parts.length != 4) {
			return false;
		}
		
		for (String part : parts) {
			try {
				int value = Integer.valueOf(part);
				if (value < 0 || value > 255) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
		
		if (validateReservedSubnetIPs) {
			try {
				Long ipAddress = ipAddressToLong(ipAddressStr);
				
				String subnetMaskStr = (String)accessStrategy.getPropertyValue(SUBNET_MASK_PROP);
				Long subnetMask = ipAddressToLong(subnetMaskStr);
				
				Long ored = subnetMask | ipAddress;
				
				if (ored.equals(subnetMask) || ored.equals(MAX_IP_ADDRESS)) {
					return false;
				}
				
				return true;
			} catch (Exception e) {
				return false;
			}
		} else {
			return true;
		}
	}
	
	protected static final Long ipAddressToLong(String ipAddress) throws Exception {
		String[] parts = ipAddress.split("\\."); //$NON-NLS-1$

		long longValue = 0;
		
		for (String part : parts) {
			long partValue = Long.parseLong(part);
			
			longValue <<= 8;
			longValue += partValue;
		}
		
		return longValue;
	}
}
