package com.welvotor.phoenix.portConflict;

/**
 * This class provides one Port used by the System. It knows it's protocol and
 * name so subsequent PortInfos can specifically identify closeness and
 * conflicts.
 */
public class PortInfo implements Comparable<PortInfo> {

	// Enumerated application names from Phoenix
	public final static String APPNAME_FTPDATA = "FTPDATA";
	public final static String APPNAME_FTPCTRL = "FTPCTRL";
	public final static String APPNAME_SSH = "SSH";
	public final static String APPNAME_TELNET = "TELNET";
	public final static String APPNAME_SMTP = "SMTP";
	public final static String APPNAME_DNS = "DNS";
	public final static String APPNAME_DHCPSERVER = "DHCPSERVER";
	public final static String APPNAME_DHCPCLIENT = "DHCPCLIENT";
	public final static String APPNAME_TFTP = "TFTP";
	public final static String APPNAME_HTTP = "HTTP";
	public final static String APPNAME_POP2 = "POP2";
	public final static String APPNAME_POP3 = "POP3";
	public final static String APPNAME_SFTP = "SFTP";
	public final static String APPNAME_NTPSERVER = "NTPSERVER";
	public final static String APPNAME_NTPCLIENT = "NTPCLIENT";
	public final static String APPNAME_SNMP = "SNMP";
	public final static String APPNAME_SNMPTRAP = "SNMPTRAP";
	public final static String APPNAME_HTTPS = "HTTPS";
	public final static String APPNAME_SYSLOG = "SYSLOG";
	public final static String APPNAME_STUN = "STUN";
	public final static String APPNAME_SIP = "SIP";
	public final static String APPNAME_TLS = "TLS";
	public final static String APPNAME_MDNS = "MDNS";
	public final static String APPNAME_RTPWAN = "RTPWAN";
	public final static String APPNAME_RTPLAN = "RTPLAN";
	public final static String APPNAME_ACLINK = "ACLINK";
	public final static String APPNAME_MULTICAST = "MULTICAST";
	public final static String APPNAME_SIPLOG = "SIPLOG";
	public final static String APPNAME_TRCLOG = "TRCLOG";
	public final static String APPNAME_PROFILER = "PROFILER";
	public final static String APPNAME_CMDPROC = "CMDPROC";
	public final static String APPNAME_FTP_DYN_PORTS = "FTP_DYN_PORTS";
	public final static String APPNAME_TELNETTEST = "TELNETTEST";
	public final static String APPNAME_TSFTPCMD = "TSFTPCMD";
	public final static String APPNAME_TSFTPDATA = "TSFTPDATA";
	public final static String APPNAME_CONFIGLINK = "CONFIGLINK";
	public final static String APPNAME_PORTTESTCLIENT = "PORTTESTCLIENT";
	public final static String APPNAME_PORTTESTSERVER = "PORTTESTSERVER";
	public final static String APPNAME_CDRSERVER = "CDRSERVER";
	// Protocol/service specific appNames
	public final static String SIPEXT_SIPPORT_START = "SIPEXT_SIPPORT_START";
	public final static String SIPEXT_RTPPORT_START = "SIPEXT_RTPPORT_START";

	/**
	 * Well-known ports span 0 to 1023 inclusive.
	 */
	public final static int WELL_KNOWN_PORT_RANGE_START = 0;
	public final static int WELL_KNOWN_PORT_RANGE_END = 1023;
	public final static int WELL_KNOWN_HTTP_PORT = 80;

	public enum Protocol {
		UDP, TCP
	};

	/**
	 * range is true only when maxPort was given and is larger than minPort.
	 */
	private boolean range;
	private int minPort;
	private int maxPort;
	private Protocol prot;
	private String appName;

	public boolean isRange() {
		return range;
	}

	public void setRange(boolean range) {
		this.range = range;
	}

	public int getMinPort() {
		return minPort;
	}

	public void setMinPort(int minPort) {
		this.minPort = minPort;
	}

	public int getMaxPort() {
		return maxPort;
	}

	public void setMaxPort(int maxPort) {
		this.maxPort = maxPort;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Protocol getProt() {
		return prot;
	}

	public void setProt(Protocol prot) {
		this.prot = prot;
	}

	/**
	 * A single port is stored as a range of one: minPort and maxPort are equal.
	 */
	public PortInfo(String name, int port, Protocol prot) {
		this.appName = name;
		this.range = false;
		this.minPort = port;
		this.maxPort = port;
		this.prot = prot;
	}

	public PortInfo(String name, int minPort, int maxPort, Protocol prot) {
		this(name, minPort, prot);
		// A maxPort of 0 or less, or not above minPort, is ignored and the object stays a single
		// port; e.g. (5060, 5000) keeps 5060..5060.
		if ((maxPort > 0) && (maxPort > minPort)) {
			this.range = true;
			this.maxPort = maxPort;
		}
	}

	/**
	 * This comparator is here to provide an ordered list which allows finding
	 * of the closest port to the one being searched for, and then checking for
	 * conflicts from there.
	 *
	 * @param info PortInfo object to compare this object to.
	 *
	 * @return -1, 0 or 1 as this minimum port is below, equal to or above the
	 * 			other one's.
	 */
	public int compareRange(PortInfo info) {
		// Only minPort is compared, so two entries with the same start compare equal even with
		// different ends or names.
		if (this.minPort < info.minPort) {
			return -1;
		} else if (this.minPort == info.minPort) {
			return 0;
		} else {
			// this.minPort > info.minPort
			return 1;
		}
	}

	/**
	 * Check if one PortInfo overlaps with another, which could be a single
	 * port, or a ranged port set. If the names are equal, then return
	 * conflicted false, even if semantically there are conflicts.
	 *
	 * @param info PortInfo object to compare this object to.
	 *
	 * @return true if they do overlap, false if they do not.
	 */
	public boolean conflicts(PortInfo info) {
		// It is not a conflict with yourself.
		if (!info.appName.equals(this.appName)) {
			// Covers the other start lying inside this range, e.g. 5000..5010 against 5005..5020.
			if (info.minPort >= this.minPort && info.minPort <= this.maxPort)
				return true;
			// Covers the other end lying inside this range.
			if (info.maxPort >= this.minPort && info.maxPort <= this.maxPort)
				return true;
			// The other range fully encloses this one
			if (info.minPort <= this.minPort && info.maxPort >= this.maxPort)
				return true;
		}

		return false;
	}

	@Override
	public int compareTo(PortInfo o) {
		// Entries of the same protocol order by start port; different protocols order by protocol,
		// reversed, so TCP sorts before UDP.
		if(o.prot == this.prot) {
			return compareRange(o);
		}
		return o.prot.compareTo(this.prot);
	}

	@Override
	public String toString() {
		return "PortInfo [appName=" + appName + ", prot=" + prot + ", range=" + range + ", minPort=" + minPort + ", maxPort=" + maxPort + "]";
	}
}
