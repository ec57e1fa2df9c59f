/*
 * Subnet arithmetic on dotted IPv4 strings. The constructor turns a mask and a gateway into a
 * network id, a range size and a broadcast id, held as longs. isValid accepts addresses strictly
 * between the network and broadcast ids, and getValidIPAddresses lists free host addresses in that
 * span. Static helpers convert between dotted strings and longs and classify an address by its
 * first octet.
 */
package com.welvotor.phoenix.ipconfiguration;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IPAddressParser {
	public static enum AddressClass {
		A, B, C, D, E, RESERVED
	};

	private static final Log LOG = LogFactory.getLog(IPAddressParser.class);
	
	
	
	private final long broadcastId;
	private final long range;
	private final long networkId;
	private final String gatewayAddress;
	
	
	public IPAddressParser(String subnetMask, String gatewayAddress) throws IllegalIPAddressException {
		String[] ipAddressSegments = gatewayAddress == null ? null : gatewayAddress.split("\\.");
		String[] subnetMaskSegments = subnetMask == null ? null : subnetMask.split("\\.");
		
		if (subnetMask == null || subnetMaskSegments.length < 4) {
			throw new IllegalIPAddressException(subnetMask);
		}
		
		if (gatewayAddress == null || ipAddressSegments.length < 4) {
			throw new IllegalIPAddressException(gatewayAddress);
		}
		
		int zeroes = 0;
		long longResult = 0;
		for (int ix = 0; ix < 4; ix ++) {
			int ipAddressSegment = parseSegment(ipAddressSegments[ix]);
			int subnetMaskSegment = parseSegment(subnetMaskSegments[ix]);
			long result = ipAddressSegment & subnetMaskSegment;
			int numberOfTrailingZeros = Integer.numberOfTrailingZeros(subnetMaskSegment);
			zeroes += (subnetMaskSegment == 0? 8: numberOfTrailingZeros);
			longResult += result << (3 - ix) * 8;
		}
		
		this.networkId = longResult;
		this.range = 2 << (zeroes - 1);
		this.broadcastId = networkId + range - 1;
		this.gatewayAddress = gatewayAddress;
	}

	private static final int parseSegment(String segment) {
		if (null == segment || segment.length() == 0) {
			return 0;
		}
		return Integer.parseInt(segment);
	}

	public static AddressClass getAddressClass(String ipAddress) {
		String[] ipAddressSegments = ipAddress.split("\\.");
		int classAddressSegment = parseSegment(ipAddressSegments[0]);
		// A first octet of 1-126 is A, 128-191 is B, 192-223 is C, 224-239 is D and 240-254 is E.
		// 0, 127, and 255 or above are RESERVED.
		return classAddressSegment > 0 && classAddressSegment < 127 ? AddressClass.A : classAddressSegment > 127	&& classAddressSegment < 192 ? AddressClass.B : classAddressSegment	> 191 && classAddressSegment < 224 ? AddressClass.C	: classAddressSegment > 223 && classAddressSegment < 240 ? AddressClass.D : classAddressSegment > 239 && classAddressSegment < 255 ? AddressClass.E: AddressClass.RESERVED;
	}

	public static final String toIpAddress(long value) {
		return ((value >> 24) & 0xFF) + "." + ((value >> 16) & 0xFF)	+ "." + ((value >> 8) & 0xFF) + "." + ((value) & 0xFF);
	}		

	public static final long toLong(String ipAddress) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("enter toLong(" + ipAddress + ")");
		}
		String[] ipAddressSegments = ipAddress.split("\\.");
		// An address with fewer than four parts converts to 0.
		if (ipAddressSegments.length < 4) {
			return 0;
		}
		long longResult = 0;
		for (int ix = 0; ix < 4; ix++) {
			String segment = ipAddressSegments[ix];
			if (null == segment || segment.length() == 0) {
				longResult += 0;
				continue;
			}
			int ipAddressSegment = parseSegment(segment);
			long result = ipAddressSegment;
			long shiftedResult = result << (3 - ix) * 8;
			longResult += shiftedResult;
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("binary value: " + Long.toBinaryString(longResult));
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("exit toLong(" + ipAddress + ") : " + longResult);
		}
		return longResult;
	}
	
	

	/**
	 * Returns an empty array when the span holds fewer addresses than required plus already
	 * assigned. Otherwise it walks up from networkId + 1, skipping assigned addresses and the
	 * gateway. For example, a /24 has 254 candidates, so asking for 3 with 252 assigned returns
	 * none.
	 */
	public String[] getValidIPAddresses(List<String> assignedIpAddresses, int required) {
		if (broadcastId - networkId - 1 < required + assignedIpAddresses.size()) {
			return new String[0];
		}
		String[] result = new String[required];
		int resultIndex = 0;
		for (long ip = networkId + 1; ip < broadcastId && resultIndex < required; ip ++) {
			String ipAddress = toIpAddress(ip);
			if (!assignedIpAddresses.contains(ipAddress) && !gatewayAddress.equals(ipAddress)) {
				result[resultIndex] = ipAddress;
				resultIndex ++;
			}
		}
		return result;
	}
	
	
	public boolean isValid(String ipAddress) {
		if (null == ipAddress || ipAddress.length() == 0) {
			return false;
		}
		long longValue = toLong(ipAddress);
		return isValid(longValue);
	}
	
	/**
	 * Both ends are excluded, so the network and broadcast addresses are never valid.
	 */
	private boolean isValid(long longValue) {
		return longValue > networkId && longValue < broadcastId;
	}
}
