package com.welvotor.phoenix.portConflict;

import com.welvotor.phoenix.portConflict.PortInfo.Protocol;

import java.util.TreeSet;

/**
 * This class is a container for 2 PortInfo TreeSets, one for TCP and one for
 * UDP, so that both bound interfaces can be tracked within a single
 * specifierID. The key is to use sets to prevent duplicate PortInfo storage.
 * LinkedLists would not check for equality as it iterated, whereas the
 * TreeSet's are smart enough to realize when a new entry is a duplicate as
 * they walk through the tree.
 *
 */
class PortsCache {

	/**
	 * TreeSet uses compareTo, so a second entry with the same minPort is treated as a duplicate
	 * and not added, whatever its name or end port.
	 */
	private TreeSet<PortInfo> tcpPortList = new TreeSet<PortInfo>();
	private TreeSet<PortInfo> udpPortList = new TreeSet<PortInfo>();

	/**
	 * This method can be used to determine if a TCP or UDP port's availility
	 * can be confirmed. It will return the PortInfo object of the port that is
	 * being conflicted with.
	 *
	 * Assumes there are no conflicts within each individual list.
	 *
	 * @param targetPort Port to inquire about
	 *
	 * @return Returns the PortInfo of the first conflicting port, if any. If
	 * 			there are no conflicts, returns null.
	 */
	public PortInfo getConflictedPort(PortInfo targetPort) {
		// Any protocol other than TCP, including null, is checked against the UDP list.
		if (targetPort.getProt() == PortInfo.Protocol.TCP) {
			if (!tcpPortList.isEmpty()) {
				return findConflictedPort(tcpPortList, targetPort);
			}
		} else {
			if (!udpPortList.isEmpty()) {
				return findConflictedPort(udpPortList, targetPort);
			}
		}

		return null;
	}

	/**
	 * This method adds a wrapped PortInfo object to the PortsCache. This will
	 * generally be passed one at a time while reading in a portsInUse file.
	 *
	 * @param targetPort Port to be added. It will be added to the list
	 * 			(TCP vs UDP) it belongs to.
	 */
	public void addPortInfo(PortInfo targetPort) {
		// As in getConflictedPort, everything not TCP goes into the UDP list.
		if (targetPort.getProt() == PortInfo.Protocol.TCP) {
			tcpPortList.add(targetPort);
		} else {
			udpPortList.add(targetPort);
		}
	}

	/**
	 * This method walks the choosen list to find the first of any
	 * conflicts, if there are some. It stops when it finds the first
	 * conflict, or when it is confirmed there are no conflicts. It assumes no
	 * conflicts exist within each individual list.
	 *
	 * @param portList Either the TCP or UDP TreeSet to walk through
	 * @param targetPort Port to be used for identifying conflicts
	 *
	 * @return the PortInfo of the first conflict found, null if there are no
	 * conflicts
	 */
	private PortInfo findConflictedPort(TreeSet<PortInfo> portList, PortInfo targetPort) {
		// Walk through the port list, which is sorted via ascending port
		// numbers.
		for (PortInfo cPI : portList) {
			if(cPI.conflicts(targetPort)) {
				// This returns the first conflict found.
				return cPI;
			}

			// Once an entry starts above the target's start, later entries start higher still and
			// are not checked; this relies on the list having no internal overlaps.
			if(cPI.compareTo(targetPort) > 0) {
				// If greater, then we have gone past anything it could conflict with
				return null;
			}
			// otherwise keep trying
		}

		return null;
	}

	/**
	 * This method provides a lookup feature using appName and protocol. It
	 * handles the TCP vs UDP stuff internally.
	 *
	 * @param appName Name of application being searched for, eg. SIP
	 * @param protocol Protocol being searched for
	 *
	 * @return the first PortInfo with that name, or null if not found.
	 */
	public PortInfo getPortInfoByNameAndProt(String appName, Protocol protocol) {
		if (protocol == Protocol.TCP) {
			if (!tcpPortList.isEmpty()) {
				// Walk through the port list, looking for a name match
				for (PortInfo cPI : tcpPortList) {
					if (cPI.getAppName().equals(appName)) {
						return cPI;
					}
				}
			}
		} else {
			if (!udpPortList.isEmpty()) {
				// Walk through the port list, looking for a name match
				for (PortInfo cPI : udpPortList) {
					if (cPI.getAppName().equals(appName)) {
						return cPI;
					}
				}
			}
		}

		return null;
	}

}
