package com.welvotor.data;

import com.welvotor.comm.api.InvalidConnectionPoint;
import com.welvotor.comm.api.TSSystem;
import com.welvotor.comm.api.USBConnectionPoint;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Date;
import java.util.Map;

public interface CommunicationManager {


	/**
	 * Status strings returned by lockSystem and unlockSystem on success.
	 */
	static String LOCK_SUCCESS_STATUS = "LOCK_OPERATION_SUCCEEDED";
	static String UNLOCK_SUCCESS_STATUS = "UNLOCK_OPERATION_SUCCEEDED";

	//Whole bunch of events that can be published 
	public class Events{
		public static final String SYSTEM_DISCOVERED = "SYSTEM_DISCOVERED";
		public static final String SYSTEM_CONNECTED = "SYSTEM_CONNECTED";
		public static final String SYSTEM_DISCONNECTED = "SYSTEM_DISCONNECTED";

		public static final String SYSTEM_LOST = "SYSTEM_LOST";
		public static final String SYSTEM_RECOVERED = "SYSTEM_RECOVERED";
		
		public static final String SYSTEM_INFO_CHANGED = "SYSTEM_INFO_CHANGED" ;
		public static final String SYSTEM_TYPE_CHANGED = "SYSTEM_TYPE_CHANGED" ;
		public static final String SYSTEM_DISCOVERY_METHOD_CHANGED = "SYSTEM_DISCOVERY_METHOD_CHANGED" ;

		public static final String SYSTEM_INVALID_CONNECTION = "SYSTEM_INVALID_CONNECTION";
		public static final String SYSTEM_USB_CONNECTED = "SYSTEM_USB_CONNECTED";

		public static final String SYSTEM_CONNECTION_FAILED = "SYSTEM_CONNECTION_FAILED";
		public static final String SYSTEM_TIMEOUT = "SYSTEM_TIMEOUT";

		public static final String FILE_OPENED = "FILE_OPENED";
		public static final String FILE_CLOSED = "FILE_CLOSED";

		public static final String REBOOT_STARTED = "REBOOT_STARTED";
		public static final String REBOOT_FINISHED = "REBOOT_FINISHED";
	}
	
	/**
	 * NOT_CONNECTED is the value when neither a system nor a file is open.
	 */
	enum ConnectionType {NOT_CONNECTED, CONNTYPE_IP, CONNTYPE_USB, CONNTYPE_FILE};
	
	/**
	 * Enables the system auto discovery with the default interval
	 * @see #enableAutoDiscovery(Integer)
	 */
	void enableAutoDiscovery();
	
	/**
	 * Enables the system auto discovery with the given interval
	 * @param autoDiscoveryDelay
	 */
	void enableAutoDiscovery(Integer autoDiscoveryDelay);

	/**
	 * Attempts to connect to the system with the given IP and port
	 * @param address
	 * @param port
	 */
	boolean connect(String address, int port);

	/**
	 * Attempts to connect to the system instance
	 * @param system
	 */
	boolean connect(TSSystem system);

	/**
	 * Opens the file from the given location
	 * @param file
	 */
	boolean connect(File file) ;

	/**
	 * Disconnects this local system from file or IP
	 */
	void disconnect();

	/**
	 * Gets connected system's id
	 * @return The system's id as a long
	 */
	long getSystemId();

	/**
	 * Gets the current connected {@link TSSystem}
	 * @return {@link TSSystem} instance of the currently connected system
	 */
	TSSystem getConnectedSystem();
	
	/**
	 * Gets the file handle of the file being edited 
	 * @return {@link File}
	 */
	File getConnectedFile();

	/**
	 * Gets a list of all discovered systems with their id as a key
	 * @return A Map<Long,TSSystem> where the first parameter of the type is regarded as the id
	 */
	Map<Long,TSSystem> getDetectedSystems() ;
	
	/**
	 * Gets a list of invalid connection points
	 * @return A {@link InvalidConnectionPoint InvalidConnectionPoint{}} collection
	 */
	InvalidConnectionPoint[] getInvalidConnectionPoints() ;
	
	/**
	 * Gets a list of USB points
	 * @return A {@link USBConnectionPoint USBConnectionPoint{}} collection
	 */
	USBConnectionPoint[] getUSBConnectionPoints() ;

	/**
	 * Gets the system connection type: not connected, IP, USB or FILE
	 * @return A {@link ConnectionType ConnectionType{}} instance
	 */
	ConnectionType getSystemConnectionType();

	/**
	 * Gets the system connection information based on the current {@link #getSystemConnectionType() connection type}
	 * @return A String containing the connection information
	 */
	String getSystemConnectionInfo();

	/**
	 * Checks if the system is currently connected as a system
	 * @return True if connected
	 */
	boolean isSystem();
	
	/**
	 * Checks if the system is currently opened as a File
	 * @return True if opened as file
	 */
	boolean isFile();

	/**
	 * Checks if the system is currently connected
	 * @return True if connected
	 */
	boolean isConnected();

	/**
	 * Returns a status string to compare with LOCK_SUCCESS_STATUS.
	 */
	String lockSystem() throws TSDataAccessException ;
	/**
	 * Returns a status string to compare with UNLOCK_SUCCESS_STATUS.
	 */
	String unlockSystem() throws TSDataAccessException ;
	
	DataManager getDataManager();
	
	void cancelReboot() throws TSDataAccessException ;
	void rebootNow()  throws TSDataAccessException ;
	void rebootOnLockdown() throws TSDataAccessException ;
	/**
	 * Reboots once the system has been idle for idleTime.
	 */
	void rebootWhenIdle(int idleTime) throws TSDataAccessException ;
	void rebootAtTime(Date time) throws TSDataAccessException ;
	
	void addPropertyChangeListener(PropertyChangeListener listener) ;
	/**
	 * Listener receives only the named event, one of the Events names.
	 */
	void addPropertyChangeListener(String eventName, PropertyChangeListener listener) ;
	void removePropertyChangeListener(PropertyChangeListener listener) ;
	void removePropertyChangeListener(String eventName, PropertyChangeListener listener) ;
	
	boolean isRebooting();
	
	enum RebootType{
		REBOOT_NOW,
		REBOOT_ON_LOCKDOWN,
		REBOOT_WHEN_IDLE,
		REBOOT_AT_TIME
	}
	/**
	 * Meaningful only while isRebooting is true.
	 */
	RebootType getRebootType();
	boolean isSessionOpened();
}
