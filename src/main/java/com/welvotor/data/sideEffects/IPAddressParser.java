package com.welvotor.data.sideEffects;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Calculates the network id, broadcast id and valid addresses of a subnet.
 */
public class IPAddressParser {

	private static final Log LOG = LogFactory.getLog(IPAddressParser.class);
	
	public static enum AddressClass {
		A, B, C, D, E, RESERVED;
	}
	
	private final long broadcastId;
	private final long networkId;
	private final long range;
	private final String gatewayAddress;

	/**
	 * The mask and gateway must each split into at least four dot-separated segments. A null
	 * argument throws NullPointerException from split before the null checks below are reached.
	 */
	public IPAddressParser(String aSubnetMask, String aGatewayAddress) throws Exception {
		String[] gatewaySegments = aGatewayAddress.split("\\.");
		String[] maskSegments = aSubnetMask.split("\\.");
		if (aSubnetMask == null || maskSegments.length < 4) {
			throw new Exception(aSubnetMask);
		}
		if (aGatewayAddress == null || gatewaySegments.length < 4) {
			throw new Exception(aGatewayAddress);
		}
		// Counts the host bits of the mask: 8 for each all-zero segment, otherwise the segment's
		// trailing zeros.
		int zeros = 0;
		/*
		 * We need to calculate the network id (if the subnet mask is 255.255.255.0 the network id is 203.0.113.0)
		 * the broadcast id ( 203.0.113.255 ) and the available adresses on the network by following the and operation,
		 * if address and mask are 203.0.113.142 and 255.255.255.0 the result will be 203.0.113.0
		 */
		long netId = 0;
		for (int i = 0; i < 4; i++) {
			int addressSegmentBinary = parseSegment(gatewaySegments[i]);
			int maskSegmentBinary = parseSegment(maskSegments[i]);
			long andresult = addressSegmentBinary & maskSegmentBinary;
			int zeroSegments = Integer.numberOfTrailingZeros(maskSegmentBinary);
			// numberOfTrailingZeros(0) is 32, so a zero segment must be counted as 8 instead.
			if (maskSegmentBinary == 0) {
				zeros += 8;
			} else {
				zeros += zeroSegments;
			}
			netId += (andresult << ((3 - i) * 8));
		}
		networkId = netId;
		range = 2 << (zeros - 1);
		broadcastId = networkId + range - 1;
		gatewayAddress = aGatewayAddress;
	}

	/**
	 * Empty or null segments read as 0; non-numeric text throws NumberFormatException.
	 */
	private static final int parseSegment(String aSegment) {
		if (null == aSegment || aSegment.length() == 0) {
			return 0;
		}
		return Integer.parseInt(aSegment);
	}

	/**
	 * Gets the address class which can be A, B, C, D, E or reserved
	 * @param aIpAddress the values as a string like 203.0.113.121 
	 * @return The address class A, B, C, D, E, or reserved
	 */
	public static AddressClass getAddressClass(String aIpAddress) {
		// Only the first octet decides the class; 0, 127 and 255 fall into RESERVED.
		String[] segments = aIpAddress.split("\\.");
		int classAddress = parseSegment(segments[0]);
		/* 
		 * Class A: 1.0.0.0 - 126.0.0.0
		 * Class B: 128.0.0.0 - 191.0.0.0
		 * Class C: 192.0.0.0 - 223.0.0.0
		 * Class D: 224.0.0.0 - 239.0.0.0
		 * Class E: 240.0.0.0 - 254.0.0.0
		 */
		return (classAddress > 0 && classAddress < 127) ? AddressClass.A :
			(classAddress > 127 && classAddress < 192 ? AddressClass.B :
				 (classAddress > 191 && classAddress < 224  ? AddressClass.C :
					 (classAddress > 223 &&classAddress < 240  ? AddressClass.D :
						 ((classAddress > 239  && classAddress < 255 )? AddressClass.E : 
								AddressClass.RESERVED))));
	}
	
	/**
	 * Returns a String representation of the long (binary) value
	 */
	public final static String toIpAddress(long aAddress) {
		// Takes the low 32 bits as four octets, most significant first.
		return ((aAddress >> 24) & 0xFF) + "." + ((aAddress >> 16) & 0xFF)
				+ "." + ((aAddress >> 8) & 0xFF) + "." + (aAddress & 0xFF);
	}

	/**
	 * Get the binary reprentation of the supplied IP address given as a string like: 203.0.113.142 
	 */
	public final static long toLong(String aIpAddress) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("enter toLong(" + aIpAddress + ")");
		}
		String[] segments = aIpAddress.split("\\.");
		// Input with fewer than four segments yields 0, which isValid rejects because 0 is never
		// above the network id.
		if (segments.length < 4) {
			return 0;
		}
		long result = 0;
		for (int i = 0; i < 4; i++) {
			String segment = segments[i];
			if (null == segment || segment.length() == 0) {
				result += 0;
			} else {
				result += ((long) parseSegment(segment) << ((3 - i) * 8));
			}
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("binary value: " + Long.toBinaryString(result));
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("exit toLong(" + aIpAddress + ") : " + result);
		}
		return result;
	}

	/**
	 * Get a list of IP addresses that is un assigned and actually available
	 * @param aAssignedIPAddresses a list of IP addresses already assigned.
	 * @param aAmount how many free IP addresses desired
	 */
	public String[] getValidIPAddresses(List<String> aAssignedIPAddresses, int aAmount) {
		// The space check counts the requested amount plus all assigned entries; the gateway is
		// not counted here. If that space is too small, an empty array is returned.
		if (broadcastId - networkId - 1 < aAmount + aAssignedIPAddresses.size()) {
			return new String[0];
		}
		// Slots can stay null if the scan runs out of free addresses first.
		String[] result = new String[aAmount];
		int resultIndex = 0;
		for (long i = networkId + 1; i < broadcastId && resultIndex < aAmount; i++) {
			String ip = toIpAddress(i);
			if (aAssignedIPAddresses.contains(ip) || gatewayAddress.equals(ip)) {
				continue;
			}
			result[resultIndex] = ip;
			resultIndex++;
		}
		return result;
	}

	public boolean isValid(String aIpAddress) {
		if (null == aIpAddress || aIpAddress.length() == 0) {
			return false;
		}
		long binary = toLong(aIpAddress);
		return isValid(binary);
	}
	
	private boolean isValid(long aIpAddress) {
		// Both ends are exclusive, so the network and broadcast addresses themselves are invalid.
		return aIpAddress > networkId && aIpAddress < broadcastId;
	}

}
