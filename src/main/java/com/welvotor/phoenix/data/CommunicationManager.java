package com.welvotor.phoenix.data;

import com.welvotor.comm.api.InvalidConnectionPoint;
import com.welvotor.comm.api.TSSystem;
import com.welvotor.comm.api.USBConnectionPoint;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Date;
import java.util.Map;

import org.springframework.binding.value.PropertyChangePublisher;

public interface CommunicationManager extends PropertyChangePublisher {

	/**
	 * Status strings returned by lockSystem and unlockSystem on success; any other value is a
	 * failure.
	 */
	public final static String LOCK_SUCCESS_STATUS = "LOCK_OPERATION_SUCCEEDED";
	public final static String UNLOCK_SUCCESS_STATUS = "UNLOCK_OPERATION_SUCCEEDED";

	public enum ConnectionType {
		NOT_CONNECTED, CONNTYPE_IP, CONNTYPE_USB, CONNTYPE_FILE
	};

	public static enum RebootType {
		REBOOT_NOW, REBOOT_ON_LOCKDOWN, REBOOT_WHEN_IDLE, REBOOT_AT_TIME
	};

	/**
	 * Property names fired through the PropertyChangePublisher listeners, to be used with
	 * addPropertyChangeListener by name.
	 */
	public static class Events {

		public static final String SYSTEM_DISCOVERED = "SYSTEM_DISCOVERED";
		public static final String SYSTEM_CONNECTED = "SYSTEM_CONNECTED";
		public static final String SYSTEM_DISCONNECTED = "SYSTEM_DISCONNECTED";
		public static final String SYSTEM_LOST = "SYSTEM_LOST";
		public static final String SYSTEM_RECOVERED = "SYSTEM_RECOVERED";
		public static final String SYSTEM_INFO_CHANGED = "SYSTEM_INFO_CHANGED";
		public static final String SYSTEM_TYPE_CHANGED = "SYSTEM_TYPE_CHANGED";
		public static final String SYSTEM_DISCOVERY_METHOD_CHANGED = "SYSTEM_DISCOVERY_METHOD_CHANGED";
		public static final String SYSTEM_INVALID_CONNECTION = "SYSTEM_INVALID_CONNECTION";
		public static final String SYSTEM_USB_CONNECTED = "SYSTEM_USB_CONNECTED";
		public static final String SYSTEM_CONNECTION_FAILED = "SYSTEM_CONNECTION_FAILED";
		public static final String SYSTEM_TIMEOUT = "SYSTEM_TIMEOUT";
		public static final String FILE_OPENED = "FILE_OPENED";
		public static final String FILE_CLOSED = "FILE_CLOSED";
		public final static String REBOOT_STARTED = "REBOOT_STARTED";
		public final static String REBOOT_FINISHED = "REBOOT_FINISHED";

	}

	/**
	 * Enables the watching for PBXs, in order to find new PBXs in the same subnet in which the client is running
	 */
	public void enableAutoDiscovery();

	/**
	 * Enables the watching for PBXs, in order to find new PBXs in the same subnet in which the client is running
	 * 
	 * @param discoveryRate
	 *            The rate at which the watching thread will search for PBXs
	 */
	public void enableAutoDiscovery(Integer discoveryRate);

	/**
	 * Establishes a connection with the specified PBX
	 * 
	 * @param address
	 *            The IP address of the PBX to connect to
	 * @param port
	 *            The port of the PBX to connect to
	 * @return true if the connection was successful
	 */
	public boolean connect(String address, int port);

	/**
	 * Establishes a connection with the specified PBX
	 * 
	 * @param system
	 *            The PBX instance to connect to
	 * @return true if the connection was successful
	 */
	public boolean connect(TSSystem system);

	/**
	 * Establishes a connection with the specified configuration file
	 * 
	 * @param file
	 *            The file to open
	 * @return true if the connection was successful
	 */
	public boolean connect(File file);

	/**
	 * Disconnects from the previously connected PBX or file
	 */
	public void disconnect();

	/**
	 * @return The ID of the connected PBX
	 */
	long getSystemId();

	/**
	 * @return The connected PBX instance or null if no PBX is connected
	 */
	public TSSystem getConnectedSystem();

	/**
	 * @return The file instance of the loaded file or null if no file is loaded
	 */
	public File getConnectedFile();

	/**
	 * @return Gets the list of discovered PBXs
	 */
	public Map<Long, TSSystem> getDetectedSystems();

	/**
	 * @return a list of invalid connection points
	 */
	public InvalidConnectionPoint[] getInvalidConnectionPoints();

	/**
	 * @return The list of the USB connection points
	 */
	public USBConnectionPoint[] getUSBConnectionPoints();

	/**
	 * 
	 * @return the current type of connection
	 */
	ConnectionType getSystemConnectionType();

	/**
	 * Returns a descriptive string of the connection information for the current connection. May contain IP
	 * address, port, filename, etc.
	 * 
	 * @return descriptive connection information
	 */
	String getSystemConnectionInfo();

	/**
	 * Indicates if the currently connected System instance is a real PBX or a base PBX instance (a virtual PBX instance
	 * or loaded file)
	 * 
	 * @return true if a real PBX is connected or false otherwise
	 */
	public boolean isSystem();

	/**
	 * Indicates if the connected instance is an imported file
	 * 
	 * @return true if the instance doesn't correspond to a real PBX
	 */
	public boolean isFile();

	/**
	 * Read-only utility property to indicate if the model is connected to a system or otherwise.
	 * 
	 * @return True if the model is connected to a system
	 */
	public boolean isConnected();

	/**
	 * Attempts to lock the System to edit the configuration
	 * 
	 * @return The status of the operation
	 */
	public String lockSystem() throws TSDataAccessException;

	/**
	 * Attempts to unlock the System
	 * 
	 * @return The status of the operation
	 */
	public String unlockSystem() throws TSDataAccessException;

	/**
	 * @return The DataManager for this Model
	 */
	public DataManager getDataManager();

	/**
	 * Sends a request to cancel any scheduled reboot
	 */
	public void cancelReboot() throws TSDataAccessException;

	/**
	 * Sends a request to reboot the target system immediately
	 */
	public void rebootNow() throws TSDataAccessException;

	/**
	 * Sends a request to reboot the target system on lockdown
	 */
	public void rebootOnLockdown() throws TSDataAccessException;

	/**
	 * Sends a request to reboot the target system when it becomes fully idle
	 * 
	 * @param softTimeout
	 *            The time to wait before forcing the reboot of the target system
	 */
	public void rebootWhenIdle(int softTimeout) throws TSDataAccessException;

	/**
	 * Sends a request to reboot the target system at a specific time
	 * 
	 * @param restartTime
	 *            The time when the system must be restarted
	 */
	public void rebootAtTime(Date restartTime) throws TSDataAccessException;

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Listen for one name, such as a constant in Events.
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

	/**
	 * Indicates if the target system is currently rebooting or has a pending reboot
	 * 
	 * @return true if the connected system is rebooting or false otherwise
	 */
	public boolean isRebooting();

	/**
	 * 
	 * @return the type of reboot scheduled on the system
	 */
	public RebootType getRebootType();

	
}
