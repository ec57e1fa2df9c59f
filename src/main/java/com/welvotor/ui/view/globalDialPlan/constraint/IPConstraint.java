package com.welvotor.ui.view.globalDialPlan.constraint;

import com.welvotor.ui.constraints.AbstractPhoenixConstraint;

import org.springframework.binding.PropertyAccessStrategy;

public class IPConstraint extends AbstractPhoenixConstraint {

	public IPConstraint(String propertyName) {
		super(propertyName, "IPAddressConstraint.invalidIPAddress");
	}

	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		if (!isValidIPAddress(accessStrategy))
			return false;
		else
			return true;
	}

	/**
	 * An address passes only as exactly four dot-separated integers, each from 0 to 255. A null or
	 * empty value fails.
	 */
	private boolean isValidIPAddress(PropertyAccessStrategy accessStrategy) {
		String ipAddressStr = (String)accessStrategy.getPropertyValue(getPropertyName());
		if(ipAddressStr == null || ipAddressStr.length() == 0)
			return false;
		//Split the IP address into 4 separate strings
		String[] parts = ipAddressStr.split("\\.", -1);
		if (parts.length != 4)
			return false;
		else {
			//Check each string valid State
			for (String s : parts){
				try {
					//An integer between 0 and 255 ?
					int i = Integer.valueOf(s);
					//If NOT between 0 and 255, NOT a valid IPAddress
					if (i < 0 || i > 255)
						return false;
					
				} catch(Exception e) {
					//If not an integer, NOT a valid IPAddress
					return false;
				}
			}
			//If all 4 fall between 0 and 255, ALL IS WELL
			return true;
		}
	}

	protected static final Long ipAddressToLong(String ipAddress)
			throws Exception {
		String[] parts = ipAddress.split("\\.");
		long longValue = 0;
		for (String s : parts) {
			long v = Long.parseLong(s);
			longValue <<= 8;
			longValue += v;
		}
		return longValue;
	}

}
