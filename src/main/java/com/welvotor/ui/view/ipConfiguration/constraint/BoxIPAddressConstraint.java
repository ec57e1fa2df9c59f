/*
 * Validates a box[n].ipAddress property by adding two checks to the inherited format check. The
 * address must not equal the subnet mask, the default gateway or the address of another active box
 * among indices 0 to 3. It must also lie in the same subnet as the gateway. All checks are skipped
 * when IP information is obtained automatically, and isDependentOn also reports the gateway and
 * the box properties the outcome depends on.
 */
package com.welvotor.ui.view.ipConfiguration.constraint;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.binding.PropertyAccessStrategy;

public class BoxIPAddressConstraint extends IPAddressConstraint {
	
	private static final String DEFAULT_GATEWAY_PROP = "system.ipConfig.defaultGateway"; //$NON-NLS-1$
	/**
	 * These patterns both build property names for a box index and, through parse, recognise such
	 * names in isDependentOn.
	 */
	private static final MessageFormat BOX_ACTIVE_PROP_FMT = new MessageFormat("box[{0}].active"); //$NON-NLS-1$
	private static final MessageFormat BOX_IP_PROP_FMT = new MessageFormat("box[{0}].ipAddress"); //$NON-NLS-1$
	
	public BoxIPAddressConstraint(String propertyName) {
		super(propertyName);
	}
	
	@Override
	public boolean isDependentOn(String propertyName) {
		if (DEFAULT_GATEWAY_PROP.equals(propertyName) 
				|| isBoxIPAddressProperty(propertyName) 
				|| isBoxActiveProperty(propertyName)) {
			return true;
		} else {
			return super.isDependentOn(propertyName);
		}
	}
	
	private boolean isBoxIPAddressProperty(String propertyName) {
		// MessageFormat.parse throws when the name cannot be matched to the pattern, and the
		// exception becomes false; for example, box[2].ipAddress matches.
		try {
			BOX_IP_PROP_FMT.parse(propertyName);
			return true;
		} catch(Exception e) {
			return false;
		}
	}
	
	private boolean isBoxActiveProperty(String propertyName) {
		try {
			BOX_ACTIVE_PROP_FMT.parse(propertyName);
			return true;
		} catch(Exception e) {
			return false;
		}
	}

	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		if (isDHCPEnabled(accessStrategy)) {
			return true;
		} else {
			//inherit checks from super
			if (!super.test(accessStrategy)) {
				return false;
			}
		}
		
		// Both added checks set the same message key on failure, while the format check in
		// super.test sets its own key.
		if (!isUniqueIPAddress(accessStrategy)) {
			setType("IPAddressConstraint.label");	 //$NON-NLS-1$
			return false;
		}
		
		if (!isValidSubnet(accessStrategy)) {
			setType("IPAddressConstraint.label");	 //$NON-NLS-1$
			return false;
		}
		
		return true;
	}
	
	private boolean isUniqueIPAddress(PropertyAccessStrategy accessStrategy) {
		String propertyName = getPropertyName();
		
		List<Object> inUse = new ArrayList<Object>();
		/*Add invalid options*/
		inUse.add(accessStrategy.getPropertyValue(SUBNET_MASK_PROP));
		inUse.add(accessStrategy.getPropertyValue(DEFAULT_GATEWAY_PROP));
		
		// Only boxes whose active flag is Boolean.TRUE add their address. The box under validation
		// is skipped, so an address never clashes with itself.
		for(int i = 0; i < 4; i++) {
			Object[] args = { i };
			//Add currently used options to invalid ip list
			
			String activeProperty = BOX_ACTIVE_PROP_FMT.format(args);
			if (Boolean.TRUE.equals(accessStrategy.getPropertyValue(activeProperty))) {
				String ipProperty = BOX_IP_PROP_FMT.format(args);
				
				/*Skip the property being validated*/
				if (propertyName.equals(ipProperty)) {
					continue;
				}
				inUse.add(accessStrategy.getPropertyValue(ipProperty));
			}
		}
		
		Object value = accessStrategy.getPropertyValue(propertyName);
		return !inUse.contains(value);
	}
	
	private boolean isValidSubnet(PropertyAccessStrategy accessStrategy) {
		try {
			String ipAddressStr = (String)accessStrategy.getPropertyValue(getPropertyName());
			String subnetMaskStr = (String)accessStrategy.getPropertyValue(SUBNET_MASK_PROP);
			String defaultGatewayStr = (String)accessStrategy.getPropertyValue(DEFAULT_GATEWAY_PROP);
			
			long subnetMask = ipAddressToLong(subnetMaskStr);
			
			long defaultGateway = ipAddressToLong(defaultGatewayStr);
			long maskedGateway = subnetMask & defaultGateway;
			
			long ipAddress = ipAddressToLong(ipAddressStr);
			long maskedIPAddress = subnetMask & ipAddress;
			
			return maskedGateway == maskedIPAddress;
		} catch(Exception e) {
			return false;
		}
	}
}
