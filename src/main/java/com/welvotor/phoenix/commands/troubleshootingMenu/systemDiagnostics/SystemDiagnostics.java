/*
 * Holds the data shown by the system diagnostics forms as bean properties, mostly plain fields
 * with getters and setters. A few properties do more. The running calendar is started and
 * observed, and each update it reports is re-fired as a systemTime property change.
 * lastConfigChange is assembled from separate date and time setters, each keeping the fields the
 * other sets. applicationVersion and region are computed on read, and their setters discard the
 * value. MemoryInfoForm reads the memory stats size in its constructor, so memoryStats must be set
 * before that form is built.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.commands.toolsMenu.memoryUsage.MemoryStats;
import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.ipconfiguration.IPConfiguration;
import com.welvotor.phoenix.model.ChangeSupportModel;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.scheduling.RunningCalendar;
import com.welvotor.phoenix.scheduling.RunningCalendarObserver;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SystemDiagnostics extends ChangeSupportModel implements RunningCalendarObserver {

   private List<TSBox> boxes;
   private List<String> prompts;
   private List<LocalExtensionInfo> localExtensionInfoList;
   private List<VoIPNumberInfo> voipNumberInfoList;
   private List<ServiceProviderEnum> serviceProviderList;
   private ObjectListHolder<MemoryStats> memoryStats;
   
   private IPConfiguration ipConfiguration;
   private String defaultPrompts;

   private RunningCalendar systemTime;
   private Date lastConfigChange;
   private CommunicationManager.ConnectionType connectionType;

   private TSCountryInformation countryInfo;

   private boolean upnpEnabled;
   private boolean sipOptimizationEnabled;
   private int sipSignalingPort;
   private int startingRtpPort;
   private String httpIPAddress;
   private int httpPort;

   public SystemDiagnostics() {
      // Defaults to every ServiceProviderEnum constant in declaration order. The list comes from
      // Arrays.asList, so it is fixed-size and add or remove on it throws until a new list is set.
      serviceProviderList = Arrays.asList(ServiceProviderEnum.values());
   }

   public List<TSBox> getBoxes() {
      return boxes;
   }

   public void setBoxes(List<TSBox> boxes) {
      this.boxes = boxes;
   }

   public List<String> getPrompts() {
      return prompts;
   }

   public void setPrompts(List<String> prompts) {
      this.prompts = prompts;
   }

   public List<LocalExtensionInfo> getLocalExtensionInfoList() {
      return localExtensionInfoList;
   }

   public void setLocalExtensionInfoList(List<LocalExtensionInfo> localExtensionInfoList) {
      this.localExtensionInfoList = localExtensionInfoList;
   }

   public List<VoIPNumberInfo> getVoipNumberInfoList() {
      return voipNumberInfoList;
   }

   public void setVoipNumberInfoList(List<VoIPNumberInfo> voipNumberInfoList) {
      this.voipNumberInfoList = voipNumberInfoList;
   }

   public List<ServiceProviderEnum> getServiceProviderList() {
      return serviceProviderList;
   }

   public void setServiceProviderList(List<ServiceProviderEnum> serviceProviderList) {
      this.serviceProviderList = serviceProviderList;
   }

   public ObjectListHolder<MemoryStats> getMemoryStats() {
      return memoryStats;
   }

   public void setMemoryStats(ObjectListHolder<MemoryStats> memoryStats) {
      this.memoryStats = memoryStats;
   }

   public IPConfiguration getIpConfiguration() {
      return ipConfiguration;
   }

   public void setIpConfiguration(IPConfiguration ipConfiguration) {
      this.ipConfiguration = ipConfiguration;
   }

   public String getDefaultPrompts() {
      return defaultPrompts;
   }

   public void setDefaultPrompts(String defaultPrompts) {
      this.defaultPrompts = defaultPrompts;
   }

   public RunningCalendar getSystemRunningCalendar() {
      return systemTime;
   }

   public void setSystemRunningCalendar(RunningCalendar systemTime) {
      // The previous calendar is stopped and detached first, so it no longer calls back into this
      // object. Passing the current calendar again stops it and then restarts it. The argument
      // must be non-null.
      RunningCalendar oldTime = this.systemTime;
      if (oldTime != null) {
         oldTime.stop();
         oldTime.removeSystemTimeObserver(this);
      }
      systemTime.start();
      systemTime.addSystemTimeObserver(this);
      this.systemTime = systemTime;
   }
   
   public Date getSystemTime() {
      // Returns null until a running calendar has been set.
      if (systemTime != null) {
         return systemTime.getCalendar().getTime();
      } else {
         return null;
      }
   }
   
   public void setSystemTime(Date date) {
      // A null date is ignored. Otherwise only the hour-of-day, minute and second field ids are
      // handed to the running calendar, which must already be set.
      if (date != null) {
         Calendar cal = Calendar.getInstance();
         cal.setTime(date);
         systemTime.updateFieldsFromDate(cal, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND);
      }
   }

   @Override
   public void systemTimeUpdated(Calendar cal) {
      // Each calendar update is re-published as a systemTime change with a null old value and the
      // calendar's current time as the new value.
      firePropertyChange("systemTime", null, cal.getTime());
   }

   public String getApplicationVersion() {
      Package p = getClass().getPackage();
      // Both manifest versions of this class's package must be present. A specification version of
      // 2.1 and an implementation version of 45 give 2.1.45; if either is missing, the fixed Dev
      // Version text is returned.
      if (p.getSpecificationVersion() != null && p.getImplementationVersion() != null) {
         return p.getSpecificationVersion() + "." + p.getImplementationVersion();
      }

      //This should only be hit on a "Development" Version
      return "Dev Version";
   }

   /**
    * Accepts and discards the value; the getter always computes the version.
    */
   public void setApplicationVersion(String applicationVersion) {

   }

   public Date getLastConfigChange() {
      return lastConfigChange;
   }

   public void setLastConfigChange(Date lastConfigChange) {
      this.lastConfigChange = lastConfigChange;
   }

   public void setLastConfigDate(Date lastConfigDate) {
      // Null is ignored. Year, month and day of month are copied onto the stored change time, or
      // onto the current moment if none is stored, so any time of day already held is kept.
      if (lastConfigDate == null) {
         return;
      }

      Calendar changeCal = Calendar.getInstance();
      Calendar dateCal = Calendar.getInstance();
      if (this.lastConfigChange != null) {
         changeCal.setTime(this.lastConfigChange);
      }
      dateCal.setTime(lastConfigDate);

      changeCal.set(Calendar.YEAR, dateCal.get(Calendar.YEAR));
      changeCal.set(Calendar.MONTH, dateCal.get(Calendar.MONTH));
      changeCal.set(Calendar.DATE, dateCal.get(Calendar.DATE));
      this.lastConfigChange = changeCal.getTime();
   }

   public void setLastConfigTime(Date lastConfigTime) {
      if (lastConfigTime == null) {
         return;
      }

      // Same merge as setLastConfigDate, but for the time. The 12-hour HOUR, MINUTE and AM_PM come
      // from the argument, and seconds and milliseconds are zeroed, so calling the two setters in
      // either order yields the same date and time.
      Calendar changeCal = Calendar.getInstance();
      Calendar timeCal = Calendar.getInstance();

      if (this.lastConfigChange != null) {
         changeCal.setTime(this.lastConfigChange);
      }
      timeCal.setTime(lastConfigTime);

      changeCal.set(Calendar.HOUR, timeCal.get(Calendar.HOUR));
      changeCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
      changeCal.set(Calendar.SECOND, 0);
      changeCal.set(Calendar.MILLISECOND, 0);

      // AM_PM is set after HOUR, so an argument of 3:45 PM gives HOUR 3 with AM_PM PM, which
      // resolves to 15:45:00.000.
      changeCal.set(Calendar.AM_PM, timeCal.get(Calendar.AM_PM));

      this.lastConfigChange = changeCal.getTime();
   }

   public CommunicationManager.ConnectionType getConnectionType() {
      return this.connectionType;
   }

   public void setConnectionType(CommunicationManager.ConnectionType connectionType) {
      this.connectionType = connectionType;
   }

   public TSCountryInformation getCountryInfo() {
      return countryInfo;
   }

   public void setCountryInfo(TSCountryInformation countryInfo) {
      this.countryInfo = countryInfo;
   }

   public String getRegion() {
      // Joins a COUNTRY_ prefix with the country name; countryInfo must be set first, or this
      // throws NullPointerException.
      return "COUNTRY_" + countryInfo.getCountryName();
   }

   /**
    * Discards the value, since region is derived from countryInfo.
    */
   public void setRegion(String region) {

   }

   public boolean isUpnpEnabled() {
      return upnpEnabled;
   }

   public void setUpnpEnabled(boolean upnpEnabled) {
      this.upnpEnabled = upnpEnabled;
   }

   public boolean isSipOptimizationEnabled() {
      return sipOptimizationEnabled;
   }

   public void setSipOptimizationEnabled(boolean sipOptimizationEnabled) {
      this.sipOptimizationEnabled = sipOptimizationEnabled;
   }

   public int getSipSignalingPort() {
      return sipSignalingPort;
   }

   public void setSipSignalingPort(int sipSignalingPort) {
      this.sipSignalingPort = sipSignalingPort;
   }

   public int getStartingRtpPort() {
      return startingRtpPort;
   }

   public void setStartingRtpPort(int startingRtpPort) {
      this.startingRtpPort = startingRtpPort;
   }

   public String getHttpIPAddress() {
      return httpIPAddress;
   }

   public void setHttpIPAddress(String httpIPAddress) {
      this.httpIPAddress = httpIPAddress;
   }

   public int getHttpPort() {
      return httpPort;
   }

   public void setHttpPort(int httpPort) {
      this.httpPort = httpPort;
   }
}
