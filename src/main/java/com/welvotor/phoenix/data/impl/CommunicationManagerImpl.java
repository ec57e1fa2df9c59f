/*
 * Keeps at most one live connection, either to a discovered or explicitly addressed device through
 * the comm library, or to a local file, and exposes a DataManager for it. The connect methods
 * refuse while isConnected() is true, so disconnect() must run before switching targets.
 * Comm-library callbacks (discovery, invalid or USB connection points, connection type, info,
 * discovery-method and state changes) are turned into named PropertyChangeSupport events, mostly
 * on a new thread each. Lock, unlock and reboot requests read the box firmware version from the
 * data manager and pick the matching command path. rebootType and rebootingSystem, set by the
 * reboot calls and the connection-state callback, let that callback tell a requested reboot from a
 * lost connection.
 */
package com.welvotor.phoenix.data.impl;

import com.welvotor.comm.api.InvalidConnectionPoint;
import com.welvotor.comm.api.TSInvalidConnectionPointsObserver;
import com.welvotor.comm.api.TSSystem;
import com.welvotor.comm.api.TSSystemConnectionDiscoveryMethodEvent;
import com.welvotor.comm.api.TSSystemConnectionInfoEvent;
import com.welvotor.comm.api.TSSystemConnectionStateEvent;
import com.welvotor.comm.api.TSSystemConnectionTypeEvent;
import com.welvotor.comm.api.TSSystemObserver;
import com.welvotor.comm.api.TSSystemsManager;
import com.welvotor.comm.api.TSSystemsManagerImpl;
import com.welvotor.comm.api.TSSystemsManagerObserver;
import com.welvotor.comm.api.TSUSBConnectionPointsObserver;
import com.welvotor.comm.api.USBConnectionPoint;
import com.welvotor.phoenix.data.CommitCommandExecutor;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommunicationManagerImpl implements CommunicationManager, TSSystemsManagerObserver,
    TSInvalidConnectionPointsObserver, TSSystemObserver, PropertyChangeListener,
    TSUSBConnectionPointsObserver {

  /**
   * Not static, so each instance looks up its own logger; the instance is also read from the
   * anonymous Runnable threads below.
   */
  private Log logger = LogFactory.getLog(CommunicationManagerImpl.class);
  /**
   * Shared systems manager from the comm library; enableAutoDiscovery registers this object on it
   * as observer for systems, invalid connection points and USB connection points.
   */
  private TSSystemsManager systemManager = TSSystemsManagerImpl.getSystemsManager();
  private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
  /**
   * A ConcurrentHashMap because systemDiscovered writes to it from new threads; a system
   * rediscovered with the same ID replaces its earlier entry.
   */
  private Map<Long, TSSystem> systems = new ConcurrentHashMap<Long, TSSystem>(); // Key is systemId
  /**
   * connectedSystem and connectedFile are the connection state: isSystem, isFile and isConnected
   * read only these two fields, and the connect methods set at most one of them.
   */
  private TSSystem connectedSystem = null;
  private File connectedFile = null;
  private DataManager dataManager = null;
  private RebootType rebootType = null;
  private boolean rebootingSystem = false;
  /**
   * Threshold for getFirmwareVersion results: e.g. FW_4, FW_2, FW_15 give 402015, which passes;
   * below it rebootNow and rebootOnLockdown use deprecated commands and rebootWhenIdle and
   * rebootAtTime only log.
   */
  private final static int MIN_REBOOT_FW = 400000;
  private CommitCommandExecutor commitCommandExecutor;

 
  
 /**
  * Read only when a system connection creates its SystemDataManagerImpl, so a later call does not
  * reach an already created data manager; file connections never use it.
  */
 public void setCommitCommandExecutor(final CommitCommandExecutor commitCommandExecutor)
 {
	 this.commitCommandExecutor = commitCommandExecutor;
 }
 
  
  
  /**
   * Leaves dataManager and the detected-systems map alone; disconnect clears dataManager itself
   * before calling this.
   */
  private void resetVariables() {
    rebootType = null;
    rebootingSystem = false;
    connectedSystem = null;
    connectedFile = null;
  }

  @Override
  public DataManager getDataManager() {
    // Only logs; the caller still receives dataManager, which is null when nothing is connected.
    if (!isConnected()) {
      logger.error("Not connected to a data manager!");
    }
    return dataManager;
  }

  @Override
  public boolean connect(String ip, int port) {
    if (isConnected()) {
      logger.error("Already connected to a system will not try to reconnect!");
      return false;
    } else {
      logger.info("Connecting to WelvoTor at " + ip + ":" + port);
      // explicitDetect returning null is treated as a failed connection in the else branch below.
      connectedSystem = systemManager.explicitDetect(ip, port);
      if (connectedSystem != null) {
        connectedSystem.setUser("");
        connectedSystem.setPassword("");
        // Systems from auto discovery get this observer in systemDiscovered, which is why
        // connect(TSSystem) does not set it.
        connectedSystem.setSystemObserver(this);
        // As in connect(TSSystem), a failed connect() leaves this manager disconnected.
        if (!connectedSystem.connect()) {
          connectedSystem = null;
          logger.error("Failed to connect to " + ip + ":" + port);
          // Sent straight through propertyChangeSupport, so the logging in firePropertyChange is
          // skipped; PropertyChangeSupport still delivers events whose old and new values are both
          // null.
          propertyChangeSupport.firePropertyChange("SYSTEM_CONNECTION_FAILED", null, null);
          return false;
        }
        dataManager = new SystemDataManagerImpl(connectedSystem,commitCommandExecutor);
        // Lets propertyChange relay the data manager's session timeout as SYSTEM_TIMEOUT.
        dataManager.addPropertyChangeListener("DB_SESSION_TIMEOUT", this);
        firePropertyChange("SYSTEM_CONNECTED", null, null);
        return true;
      } else {
        logger.error("Failed to connect to " + ip + ":" + port);
        propertyChangeSupport.firePropertyChange("SYSTEM_CONNECTION_FAILED", null, null);
        return false;
      }
    }
  }

  @Override
  public boolean connect(TSSystem system) {
    if (isConnected()) {
      logger.error("Already connected to a system will not try to reconnect!");
      return false;
    } else {
      logger.info("Connecting to WelvoTor: " + system.getConnectionInfo());
      system.setUser("");
      system.setPassword("");
      // connectedSystem is assigned only after a successful connect, so a failure leaves this
      // manager disconnected and a later connect call allowed.
      if (system.connect()) {
        connectedSystem = system;
        dataManager = new SystemDataManagerImpl(connectedSystem,commitCommandExecutor);
        dataManager.addPropertyChangeListener("DB_SESSION_TIMEOUT", this);
        firePropertyChange("SYSTEM_CONNECTED", null, null);
        return true;
      } else {
        logger.error("Failed to connect to " + system.getConnectionInfo());
        propertyChangeSupport.firePropertyChange("SYSTEM_CONNECTION_FAILED", null, null);
        return false;
      }
    }
  }

  @Override
  public boolean connect(File file) {
    if (isConnected()) {
      logger.error("Already connected to a system will not try to reconnect!");
      return false;
    } else {
      logger.info("Opening File: " + file.getAbsolutePath());
      // A missing file fails without firing SYSTEM_CONNECTION_FAILED, unlike the two system
      // connect methods.
      if (!file.exists()) {
        logger.error("File doesn't exist: " + file.getAbsolutePath());
        return false;
      } else {
        connectedFile = file;
        // A file connection uses FileDataManagerImpl and no commit command executor.
        dataManager = new FileDataManagerImpl(connectedFile);
        dataManager.addPropertyChangeListener("DB_SESSION_TIMEOUT", this);
        firePropertyChange("FILE_OPENED", null, null);
        return true;
      }
    }
  }

  @Override
  public void disconnect() {
    if (dataManager != null) {
      // Close the session without committing; failures are ignored
      try {
        // false is passed so the session closes without committing pending changes.
        dataManager.closeSession(false);
        dataManager.removePropertyChangeListener("DB_SESSION_TIMEOUT", this);
      } catch (TSDataAccessException e) {
      }
      dataManager = null;
    }

    if (connectedSystem != null) {
      logger.info("Disconnecting WelvoTor: " + connectedSystem.getConnectionInfo());
      // Disconnect on a separate thread
      final TSSystem tempSys = connectedSystem;
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            tempSys.disconnect();
          } catch (Exception e) {
            logger.error("Failed disconnecting system ", e);
          }
        }
      }).start();

      // Listeners run synchronously here, before resetVariables, so during this event
      // isConnected() is still true and getConnectedSystem() still returns the system being
      // dropped.
      firePropertyChange("SYSTEM_DISCONNECTED", null, connectedSystem);
    } else if (connectedFile != null) {
      firePropertyChange("FILE_CLOSED", null, connectedFile);
    }
    resetVariables();
  }

  @Override
  public void enableAutoDiscovery() {
    // Uses 6 as the detection type; enableAutoDiscovery(null) calls autoDetectStart() with no
    // argument instead.
    enableAutoDiscovery(6);
  }

  @Override
  public void enableAutoDiscovery(Integer type) {
    logger.info("Enabling auto discovery");
    // The observers are registered before detection starts, so the first discoveries already reach
    // systemDiscovered.
    systemManager.setObserver(this);
    systemManager.setInvalidConnectionPointsListObserver(this);
    systemManager.setUSBConnectionPointsObserver(this);
    if (type != null) {
      systemManager.autoDetectStart(type);
    } else {
      systemManager.autoDetectStart();
    }
  }

  @Override
  public TSSystem getConnectedSystem() {
    return connectedSystem;
  }

  @Override
  public File getConnectedFile() {
    return connectedFile;
  }

  @Override
  public Map<Long, TSSystem> getDetectedSystems() {
    // Returns the live map itself; callers see later discoveries and any change they make affects
    // this manager.
    return systems;
  }

  @Override
  public InvalidConnectionPoint[] getInvalidConnectionPoints() {
    InvalidConnectionPoint[] invalid = systemManager.getInvalidConnectionPoints();
    if (invalid == null) {
      // A null result becomes an empty array so callers can loop over it without a null check.
      invalid = new InvalidConnectionPoint[0];
    }
    return invalid;
  }

  @Override
  public USBConnectionPoint[] getUSBConnectionPoints() {
    USBConnectionPoint[] usbs = systemManager.getUSBConnectionPoints();
    if (usbs == null) {
      usbs = new USBConnectionPoint[0];
    }
    return usbs;
  }

  @Override
  public String getSystemConnectionInfo() {
    if (connectedSystem != null) {
      return connectedSystem.getConnectionInfo();
    } else if (connectedFile != null) {
      return connectedFile.getAbsolutePath();
    } else {
      return null;
    }
  }

  @Override
  public ConnectionType getSystemConnectionType() {
    if (connectedSystem != null) {
      return ConnectionType.valueOf(connectedSystem.getConnectionType());
    } else if (connectedFile != null) {
      return ConnectionType.CONNTYPE_FILE;
    } else {
      return ConnectionType.NOT_CONNECTED;
    }
  }

  @Override
  public long getSystemId() {
    if (connectedSystem != null) {
      // A file connection and no connection both give 0.
      return connectedSystem.getSystemID();
    } else if (connectedFile != null) {
      return 0;
    } else {
      return 0;
    }
  }

  @Override
  public boolean isSystem() {
    return connectedSystem != null;
  }

  @Override
  public boolean isConnected() {
    return isSystem() || isFile();
  }

  @Override
  public boolean isFile() {
    return connectedFile != null;
  }

  /**
   * Computes the firmware version of the connected box as
   * major * 100000 + minor * 1000 + build.
   */
  private int getFirmwareVersion() throws TSDataAccessException {
    // Callers check isSystem() first, so this data manager is the connected system's one.
    DataManager dataManager = getDataManager();
    String connectedBox = dataManager.get("/db/System/connectedBox");
    String majorPath =
        MessageFormat.format("/db/platform/box[{0}]/firmwareVerMajor", connectedBox);
    String majorVer = dataManager.get(majorPath);
    // Each part drops the "FW_" text and is parsed as an int, so a non-numeric value throws
    // NumberFormatException. E.g. FW_4, FW_2 and FW_15 give 400000 + 2000 + 15 = 402015.
    Integer version = 100000 * Integer.parseInt(majorVer.replace("FW_", ""));
    String minorPath =
        MessageFormat.format("/db/platform/box[{0}]/firmwareVerMinor", connectedBox);
    String minorVer = dataManager.get(minorPath);
    version += 1000 * Integer.parseInt(minorVer.replace("FW_", ""));
    String buildPath =
        MessageFormat.format("/db/platform/box[{0}]/firmwareBuild", connectedBox);
    String buildVer = dataManager.get(buildPath);
    version += Integer.parseInt(buildVer.replace("FW_", ""));
    return version;
  }

  @Override
  public String lockSystem() throws TSDataAccessException {
    String result = null;
    if (isSystem()) {
      int version = getFirmwareVersion();
      CommandEntry entry;
      // A version of 0 takes the same command as the newest firmware rather than the deprecated
      // one.
      if (version == 0 || version >= 610007) {
        entry = new CommandEntry("/db/accessManagement/lockSystemCommand");
      } else {
        entry = new CommandEntry("/db/accessManagement/deprecatedUseSystemCommand");
      }

      entry.setValue("lock");
      dataManager.execute(entry);
      // Returns null on success, on a file connection and when nothing is connected; otherwise
      // returns the command response so the caller can show why locking failed.
      if (!"LOCK_OPERATION_SUCCEEDED".equals(entry.getResponse())) {
        result = entry.getResponse();
      }
    } else if (isFile()) {
      logger.warn("Lock system not supported for files");
    }
    return result;

  }

  @Override
  public String unlockSystem() throws TSDataAccessException {
    String result = null;
    if (isSystem()) {
      int version = getFirmwareVersion();
      // Older firmware has no unlock command: the value is written straight to the box with a
      // DataEntry, and the value left in the entry after set() is the result that is checked.
      if (version != 0 && version < 610007) {
        DataEntry entry = new DataEntry("/db/accessManagement/deprecatedUseSystem");
        entry.setValue("unlock");
        entry.setDirectToBox(true);
        dataManager.set(entry);

        if (!"UNLOCK_OPERATION_SUCCEEDED".equals(entry.getValue())) {
          result = entry.getValue();
        }
      } else {
        CommandEntry entry = new CommandEntry("/db/accessManagement/unlockSystemCommand");
        entry.setValue("unlock");
        dataManager.execute(entry);

        if (!"UNLOCK_OPERATION_SUCCEEDED".equals(entry.getResponse())) {
          result = entry.getResponse();
        }
      }
    } else if (isFile()) {
      logger.warn("Unlock system not supported for files");
    }
    return result;
  }

  @Override
  public boolean isRebooting() {
    return rebootingSystem;
  }

  @Override
  public RebootType getRebootType() {
    return rebootType;
  }

  @Override
  public void cancelReboot() throws TSDataAccessException {
    if (isSystem()) {
      CommandEntry cmdEntry = new CommandEntry("/db/System/reboot/cancelRebootCommand");
      // Cleared before the command runs, so a connection-state change from here on is reported as
      // SYSTEM_LOST or SYSTEM_RECOVERED, not as a reboot, even if execute throws.
      rebootType = null;
      getDataManager().execute(cmdEntry);
    } else if (isFile()) {
      logger.error("Cannot cancel reboot connected to a file");
    } else {
      logger.error("Cannot cancel reboot not connected to a system");
    }
  }

  @Override
  public void rebootNow() throws TSDataAccessException {
    if (isSystem()) {
      int fwVersion = getFirmwareVersion();
      String cmd = "";
      if (fwVersion < MIN_REBOOT_FW) {
        cmd = "/db/System/reboot/deprecatedRebootNowCommand";
      } else {
        cmd = "/db/System/reboot/rebootNowCommand";
      }
      CommandEntry cmdEntry = new CommandEntry(cmd);
      // Set before execute so that the disconnect caused by the reboot is already seen by the
      // connection-state handler as REBOOT_STARTED rather than SYSTEM_LOST.
      rebootType = RebootType.REBOOT_NOW;
      getDataManager().execute(cmdEntry);
    } else if (isFile()) {
      logger.error("Cannot reboot connected to a file");
    } else {
      logger.error("Cannot reboot not connected to a system");
    }
  }

  @Override
  public void rebootOnLockdown() throws TSDataAccessException {
    if (isSystem()) {
      int fwVersion = getFirmwareVersion();
      String cmd = "";
      if (fwVersion < MIN_REBOOT_FW) {
        cmd = "/db/System/reboot/deprecatedRebootLockdownCommand";
      } else {
        cmd = "/db/System/reboot/rebootLockdownCommand";
      }
      CommandEntry cmdEntry = new CommandEntry(cmd);
      rebootType = RebootType.REBOOT_ON_LOCKDOWN;
      getDataManager().execute(cmdEntry);
    } else if (isFile()) {
      logger.error("Cannot reboot connected to a file");
    } else {
      logger.error("Cannot reboot not connected to a system");
    }
  }

  @Override
  public void rebootWhenIdle(int timeout) throws TSDataAccessException {
    if (isSystem()) {
      int fwVersion = getFirmwareVersion();
      String cmd = "";
      if (fwVersion >= MIN_REBOOT_FW) {
        cmd = "/db/System/reboot/rebootWhenIdleCommand";
        CommandEntry cmdEntry = new CommandEntry(cmd);
        // The timeout is sent as its number followed by ":00", e.g. 15 becomes "15:00".
        cmdEntry.setValue(timeout + ":00");
        rebootType = RebootType.REBOOT_WHEN_IDLE;
        getDataManager().execute(cmdEntry);
      } else {
        // On old firmware rebootType is left unchanged and nothing is sent to the box.
        logger.error("RebootWhenIdle command not supported for firmware: " + fwVersion);
      }
    } else if (isFile()) {
      logger.error("Cannot reboot connected to a file");
    } else {
      logger.error("Cannot reboot not connected to a system");
    }
  }

  /**
   * Pattern used to turn the Date passed to rebootAtTime into the command value.
   */
  private static final SimpleDateFormat rebootTimeFormat = new SimpleDateFormat(
      "dd/MM/yyyy HH:mm:ss");

  @Override
  public void rebootAtTime(Date date) throws TSDataAccessException {
    if (isSystem()) {
      int fwVersion = getFirmwareVersion();
      String cmd = "";
      if (fwVersion >= MIN_REBOOT_FW) {
        cmd = "/db/System/reboot/rebootAtTimeCommand";
        CommandEntry cmdEntry = new CommandEntry(cmd);
        cmdEntry.setValue(rebootTimeFormat.format(date));
        rebootType = RebootType.REBOOT_AT_TIME;
        getDataManager().execute(cmdEntry);
      } else {
        logger.error("RebootAtTime command not supported for firmware: " + fwVersion);
      }
    } else if (isFile()) {
      logger.error("Cannot reboot connected to a file");
    } else {
      logger.error("Cannot reboot not connected to a system");
    }
  }

  @Override
  public void systemDiscovered(final TSSystem system) {

    final TSSystemObserver observer = this;

    // Storing, observer registration and the event all happen on a new thread, so listeners do not
    // run on the systems manager's callback thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        logger.info("Detected: " + system.getConnectionInfo());
        systems.put(system.getSystemID(), system);
        system.setSystemObserver(observer);
        firePropertyChange("SYSTEM_DISCOVERED", null, system);
      }
    }).start();
  }

  @Override
  public void invalidConnectionPointsListChanged() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        logger.info("Invalid System Connection");
        firePropertyChange("SYSTEM_INVALID_CONNECTION", null, null);
      }
    }).start();
  }

  @Override
  public void usbConnectionPointsListChanged(boolean newConnection) {
    if (newConnection) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          // Only new connections raise SYSTEM_USB_CONNECTED; a false newConnection produces no
          // event.
          logger.info("Invalid System Connection");
          firePropertyChange("SYSTEM_USB_CONNECTED", null, null);
        }
      }).start();
    }
  }

  @Override
  public void systemChanged(final TSSystem system, final TSSystemConnectionTypeEvent evt) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        logger.info("System Connection Type Change: " + system.getConnectionInfo() + " - "
            + evt.getConnectionType());
        firePropertyChange("SYSTEM_TYPE_CHANGED", null, evt.getConnectionType());
      }
    }).start();
  }

  @Override
  public void systemChanged(final TSSystem system, final TSSystemConnectionDiscoveryMethodEvent evt) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        logger.info("System Discovery Method Change: " + system.getConnectionInfo() + " - "
            + evt.getDiscoveryMethod());
        // Sent straight through propertyChangeSupport, so firePropertyChange's log line is not
        // written for this event.
        propertyChangeSupport.firePropertyChange("SYSTEM_DISCOVERY_METHOD_CHANGED", null,
            evt.getDiscoveryMethod());
      }
    }).start();
  }

  @Override
  public void systemChanged(final TSSystem system, final TSSystemConnectionInfoEvent evt) {
    new Thread(new Runnable() {
      @Override
      public void run() {

        logger.info("System Info Change: " + system.getConnectionInfo() + " - "
            + evt.getConnectionInfo());
        firePropertyChange("SYSTEM_INFO_CHANGED", null, evt.getConnectionInfo());
      }
    }).start();
  }

  @Override
  public void systemChanged(final TSSystem system, final TSSystemConnectionStateEvent evt) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Counts as a reboot only while a reboot type is pending and the event is for the
        // connected system; isSystem() is checked first so connectedSystem is non-null when its ID
        // is read.
        if (rebootType != null && isSystem()
            && system.getSystemID() == connectedSystem.getSystemID()) {
          // A false state means the box went down: reboot started. A true state means it came
          // back, which ends the reboot and clears rebootType so later drops are reported as
          // SYSTEM_LOST.
          if (!evt.getConnectionState()) {
            logger.info("System Reboot Started: " + system.getConnectionInfo());
            firePropertyChange("REBOOT_STARTED", null, system);

        
         rebootingSystem = true;
          } else {
            logger.info("System Reboot Finished: " + system.getConnectionInfo());
            firePropertyChange("REBOOT_FINISHED", null, system);

          
        
         rebootingSystem = false;
            rebootType = null;
          }
        } else {
          // Any other system, or the connected one with no reboot pending, gets plain lost or
          // recovered events.
          if (!evt.getConnectionState()) {
            logger.info("System Lost: " + system.getConnectionInfo());
            firePropertyChange("SYSTEM_LOST", null, system);


          } else {

            logger.info("System Recovered: " + system.getConnectionInfo());
            firePropertyChange("SYSTEM_RECOVERED", null, system);

          }
        }
      }
    }).start();
  }


  /**
   * Every event fired through here is logged with its old and new values before listeners run on
   * the calling thread.
   */
  private void firePropertyChange(String event, Object oldValue, Object newValue) {
    logger.info("Fire property change event: " + event + ", " + oldValue + " > " + newValue);
    propertyChangeSupport.firePropertyChange(event, oldValue, newValue);
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    propertyChangeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    propertyChangeSupport.removePropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Only the data manager's session timeout is relayed, renamed SYSTEM_TIMEOUT with its old and
    // new values kept; other property names are ignored.
    if ("DB_SESSION_TIMEOUT".equals(evt.getPropertyName())) {
      firePropertyChange("SYSTEM_TIMEOUT", evt.getOldValue(), evt.getNewValue());
    }
  }
}
