// Stand-in for the unit's communication library (com.welvotor.comm.api): the systems manager. The
// stand-in unit runs inside this program and "answers" on this machine only:
// - system property welvotor.unit.config names the configuration file it serves (plain XML or a
//   zip with a CONFIG entry, as the program opens configuration files); unset, no unit answers;
// - system property welvotor.unit.port is the port it answers at (default 9393, the program's own).
// Explicit detection finds it when the address is one of this machine's and the port matches; auto
// discovery reports it at 127.0.0.1. No unit is ever on USB.
package com.welvotor.comm.api;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

public class TSSystemsManagerImpl implements TSSystemsManager {

	public static final String CONFIG_PROPERTY = "welvotor.unit.config";
	public static final String PORT_PROPERTY = "welvotor.unit.port";
	private static final int DEFAULT_PORT = 9393;

	/** Firmware version of the older units' images that the program's converter reads. */
	private static final int OLD_MAJOR = 6;
	private static final int OLD_MINOR = 12;

	private static final TSSystemsManagerImpl INSTANCE = new TSSystemsManagerImpl();

	private volatile TSSystemsManagerObserver observer;
	private StandInUnit unit;
	private String unitConfig;

	private TSSystemsManagerImpl() {
	}

	public static TSSystemsManager getSystemsManager() {
		return INSTANCE;
	}

	private static int unitPort() {
		try {
			return Integer.parseInt(System.getProperty(PORT_PROPERTY, String.valueOf(DEFAULT_PORT)).trim());
		} catch (NumberFormatException e) {
			return DEFAULT_PORT;
		}
	}

	/** The stand-in unit serving the configured file (one per file, keeping what is set); null if none. */
	private synchronized StandInUnit getUnit() {
		String config = System.getProperty(CONFIG_PROPERTY);
		if (config == null || config.trim().isEmpty()) {
			return null;
		}
		if (unit == null || !config.equals(unitConfig)) {
			try {
				unit = StandInUnit.live("127.0.0.1:" + unitPort(), new File(config.trim()));
				unitConfig = config;
			} catch (IOException e) {
				System.err.println("Stand-in unit: " + e.getMessage());
				unit = null;
				return null;
			}
		}
		return unit;
	}

	private static boolean isThisMachine(String address) {
		try {
			InetAddress inet = InetAddress.getByName(address);
			return inet.isLoopbackAddress() || inet.isAnyLocalAddress() || NetworkInterface.getByInetAddress(inet) != null;
		} catch (UnknownHostException | SocketException e) {
			return false;
		}
	}

	public TSSystem explicitDetect(String address, int port) {
		if (address == null || port != unitPort() || !isThisMachine(address.trim())) {
			return null;
		}
		StandInUnit found = getUnit();
		return found == null ? null : new TSSystem(found, false);
	}

	public void autoDetectStart() {
		new Thread(new Runnable() {
			public void run() {
				StandInUnit found = getUnit();
				TSSystemsManagerObserver current = observer;
				if (found != null && current != null) {
					current.systemDiscovered(new TSSystem(found, false));
				}
			}
		}, "stand-in auto discovery").start();
	}

	/** The type selects the ways of looking (network, USB); the stand-in unit is found on the network. */
	public void autoDetectStart(Integer type) {
		autoDetectStart();
	}

	public void setObserver(TSSystemsManagerObserver observer) {
		this.observer = observer;
	}

	/** The list never changes, so the observer is never called. */
	public void setInvalidConnectionPointsListObserver(TSInvalidConnectionPointsObserver observer) {
	}

	/** The list never changes, so the observer is never called. */
	public void setUSBConnectionPointsObserver(TSUSBConnectionPointsObserver observer) {
	}

	public InvalidConnectionPoint[] getInvalidConnectionPoints() {
		return new InvalidConnectionPoint[0];
	}

	public USBConnectionPoint[] getUSBConnectionPoints() {
		return new USBConnectionPoint[0];
	}

	public TSSystem createOfflineSystem(String path, boolean asStored) throws IOException {
		StandInUnit offline = asStored ? StandInUnit.offline(path) : StandInUnit.offline(path, OLD_MAJOR, OLD_MINOR);
		return new TSSystem(offline, true);
	}

	public TSSystem createOfflineSystem(String path, int majorVersion, int minorVersion) throws IOException {
		return new TSSystem(StandInUnit.offline(path, majorVersion, minorVersion), true);
	}
}
