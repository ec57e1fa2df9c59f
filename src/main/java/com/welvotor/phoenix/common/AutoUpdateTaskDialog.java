package com.welvotor.phoenix.common;

import com.welvotor.phoenix.common.model.ServiceProviderInfo;
import com.welvotor.phoenix.common.ui.TaskProgressDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.CountryHolidayHelper;
import com.welvotor.phoenix.util.FileHelper;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.springframework.richclient.command.AbstractCommand;

/**
 * Dialog for performing automatic updates on built in data.
 * It will download an INI-like file, based on the region and language of the PC.
 * If the version number in the downloaded file is greater than the current version,
 * 	 download that file, then overwrite the original file
 */
public class AutoUpdateTaskDialog extends TaskProgressDialog {

	public AutoUpdateTaskDialog() {
		super("AutoUpdateTaskDialog.title");
		this.setModal(false);		
		setTasks(new AutoUpdateFileTask(this, 
		         			new AutoUpdateFileInfo("ServiceProviderDefaults.task.label",
				         		"itspautoconfig",
	    						"ApplicationFiles/Settings/ITSPAutoConfig.xml", 
	    						ServiceProviderInfo.getServiceProviderDefaultsVersion(),
	    						"Version2",
	    						"Install2"),
	    					new AutoUpdateFileInfo("CountryHolidays.task.label",
	    						"holidays",
	    						"ApplicationFiles/Settings/CountryHolidays.xml", 
	    						CountryHolidayHelper.getCountryHolidaysVersion(),
	    						"Version",
	    						"Install")));
	}
	@Override
	protected AbstractCommand[] getCommandGroupMembers() {
		return new AbstractCommand[0];
	}
	@Override
	protected void postDone() {
		if( ! isTaskFailed() ) {
			// close the dialog only when the task succeeded
			this.dispose();
		}
	}
	private class AutoUpdateFileTask extends Task {
		private TaskProgressDialog taskDialog;
		private AutoUpdateFileInfo[] updateFiles;
		private AutoUpdateFileInfo currentUpdateFile;
		public AutoUpdateFileTask(TaskProgressDialog taskDialog, AutoUpdateFileInfo... updateFiles)
		{
			this.taskDialog = taskDialog;
			this.updateFiles = updateFiles;
		}					
		
		@Override
		public String getName() {
			if( currentUpdateFile != null ) {
				return this.getMessage(currentUpdateFile.getUpdateDisplayKey());
			} else {
				return "";
			}
		}
		@Override
		public TaskStatus process() {
			TaskStatus returnStatus = TaskStatus.DONE;
			List<AutoUpdateFileInfo> requiredUpdates = getUpdatesAvailable();
			
			if( ! requiredUpdates.isEmpty() ) {
				// show the progress bar dialog
				AWTEventThreadHelper.showDialog(taskDialog);
				
				// each file accounts for 100 progress units
				int totalProgress = requiredUpdates.size() * 100;
				int currentProgress = 0;
				for( AutoUpdateFileInfo updateFile : requiredUpdates ) {
					currentUpdateFile = updateFile;
					
					// make 'process update' notification explicit
					this.updateProgressLabel();
					this.progressUpdate(currentProgress, totalProgress);
					
					// reset variables for each update
					URLConnection conn = null;
					File tempFile = null;
					FileWriter fileWriter = null;
					
					// retrieve the file from the server
					String fileURL = updateFile.getFileUrl();
					String filePath = updateFile.getFilePath();
					try {
						this.appendInfo("AutoUpdateTask.downloadUrl", fileURL);

						URL url = new URL(fileURL);
						if (!"https".equals(url.getProtocol()))
							throw new MalformedURLException(fileURL);
						conn = url.openConnection();
					    conn.setReadTimeout(10000 /* milliseconds */ );
					    
					    int fileLength = conn.getContentLength();
						int fileCurrent = 0;
						
						BufferedReader bufferedReader = new BufferedReader(
									new InputStreamReader(conn.getInputStream())
								);
						tempFile = new File(filePath + ".tmp");

						// delete the temp file, if possible
						tempFile.delete();
						
						fileWriter = new FileWriter(tempFile);
						
						char buff[] = new char[1024];
						int end = bufferedReader.read(buff);
						while(end != -1) {
							fileCurrent += end;
							fileWriter.write(buff, 0, end);
							end = bufferedReader.read(buff);
							
							// calculate current file progress
							int filePercent = 50;
							if( fileLength != -1 )
								filePercent = fileCurrent * 100 / fileLength;
								
							// update the progress bar and label
							this.progressUpdate(currentProgress + filePercent, totalProgress);
						}
						this.appendInfo("AutoUpdateTask.downloadComplete");
					} catch (MalformedURLException e) {
						this.appendError("AutoUpdateTask.invalidFileUrl.error", e);
						returnStatus = TaskStatus.FAILED;
						continue;
					} catch (IOException e) {
						this.appendError("AutoUpdateTask.invalidFile.error", e);
						returnStatus = TaskStatus.FAILED;
						continue;
					} catch (Exception e) {
						this.appendError("AutoUpdateTask.invalidFileUrl.error", e);
						returnStatus = TaskStatus.FAILED;
						continue;
					} finally {
						// close only the input and output streams
						try {					
							conn.getInputStream().close();
							fileWriter.close();
						} catch (Exception closeExp) {
							// ignore failures while closing
						}
					}
					
					// replace the original file with the new one
					File target = new File(filePath);
					File backupFile = new File(filePath + ".old");
					
					// backup the file
					this.appendInfo("AutoUpdateTask.backupFile", target.getName(), backupFile.getName());
					FileHelper.moveFile(target, backupFile);

					// move the temp file to the now target file
					this.appendInfo("AutoUpdateTask.tempFile", tempFile.getName(), target.getName());
					FileHelper.moveFile(tempFile, target);
					
					// increment the percent done
					currentProgress += 100;
				}
			}
			
			return returnStatus;
		}
		
		/**
		 * Return a List of files which need to updated,
		 * based on their version number. 
		 * @return
		 * 		the update files whose new version is greater than their current version
		 */
		public List<AutoUpdateFileInfo> getUpdatesAvailable() {
			List<AutoUpdateFileInfo> requiredUpdateFiles = new ArrayList<AutoUpdateFileInfo>();
			for( AutoUpdateFileInfo updateFile : updateFiles ) {
				refreshIniProperties(updateFile);
				
				int currentVer = updateFile.getCurrentVersion();
				int newVer = updateFile.getNewVersion();
				
				this.appendInfo("AutoUpdateTask.compareVersions", String.valueOf(currentVer), String.valueOf(newVer));
				if( newVer > currentVer ) {
					requiredUpdateFiles.add(updateFile);
				}
			}
			return requiredUpdateFiles;
		}
		private void refreshIniProperties(AutoUpdateFileInfo updateFile) {
			Properties iniProperties = null;
			try {
				// retrieve the INI file from the server
				String updateUrl = updateFile.getUpdateUrl();
				this.appendInfo("AutoUpdateTask.downloadIni", updateUrl);
				
				URL url = new URL(updateUrl);
				URLConnection conn = url.openConnection();

				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(conn.getInputStream())
					);
				StringBuilder stringBuilder = new StringBuilder();
				char buff[] = new char[256];
				int end = bufferedReader.read(buff);
				while(end != -1) {
					stringBuilder.append(buff, 0, end);
					end = bufferedReader.read(buff);
				}

				conn.getInputStream().close();
				
				// parse the version file
				String iniFile = stringBuilder.toString();
				// properties were not being retrieved from the INI file
				// because backslashes '\' were treated as escape characters.
				// note: the first group is to put into a regex as escaped backslash
				// the second group is to write the escaped backslash as a string (java code)
				iniFile = iniFile.replaceAll("\\\\", "\\\\\\\\");

				this.appendInfo("AutoUpdateTask.parseIni");
				
				iniProperties = new Properties();
				
				iniProperties.load(new StringReader(iniFile));
			} catch (MalformedURLException e) {
				this.appendError("AutoUpdateTask.invalidIniUrl.error", e);
				iniProperties = new Properties();
			} catch (IOException e) {
				this.appendError("AutoUpdateTask.invalidIni.error", e);
				iniProperties = new Properties();
			}
			updateFile.setIniProperties(iniProperties);
		}
	}
	private class AutoUpdateFileInfo {
		private final MessageFormat AUTOUPDATE_URL_TEMPLATE = new MessageFormat("https://autoupdate.example/redirector/?r={0}{1}{2}"); 
		private String updateDisplayKey;
		private String updateUrl;
		private String filePath;
		private int currentVersion;
		private String iniVersionProperty;
		private String iniInstallProperty;
		private Properties iniProperties = new Properties();
		
		public AutoUpdateFileInfo(String updateDisplayKey, String updateFile, String filePath, int currentVersion,
				String iniVersionProperty, String iniInstallProperty) {
			super();
			this.updateDisplayKey = updateDisplayKey;
			this.updateUrl = constructURL(updateFile);
			this.filePath = filePath;
			this.currentVersion = currentVersion;
			this.iniVersionProperty = iniVersionProperty;
			this.iniInstallProperty = iniInstallProperty;
		}

		private String constructURL(String updateFile) {
			String region = getCurrentRegion();
			String language = getCurrentLanguage();
			return AUTOUPDATE_URL_TEMPLATE.format(new String[] {region,language,updateFile});
		}
		public String getCurrentRegion() {
			XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
			String region = installSettings.get("installSettings/region");
			if( region == null ) {
				return "US";
			} else {
				return region.toUpperCase();
			}
		}
		public String getCurrentLanguage() {
			return Locale.getDefault().getLanguage().toUpperCase();
		}
		private int getVersionFromString(String versionStr) {
			if( versionStr == null ) 
				return 0;
			
			String verStrs[] = versionStr.split("\\.");
			if( verStrs.length != 3 ) {
				return 0;
			} else if( verStrs.length == 3 ) {
				int majorVerNum = Integer.parseInt(verStrs[0]);
				int minorVerNum = Integer.parseInt(verStrs[1]);
				int buildVerNum = Integer.parseInt(verStrs[2]);
				return majorVerNum * 100000 + minorVerNum * 1000 + buildVerNum;
			} else {			
				return 0;
			}
		}
		public String getUpdateDisplayKey() {
			return updateDisplayKey;
		}
		public String getUpdateUrl() {
			return updateUrl;
		}
		public String getFilePath() {
			return filePath;
		}
		public int getCurrentVersion() {
			return currentVersion;
		}
		public int getNewVersion() {
			String verStr = iniProperties.getProperty(this.iniVersionProperty);
			return getVersionFromString(verStr);
		}
		public String getFileUrl() {
			return iniProperties.getProperty(this.iniInstallProperty);
		}
		public void setIniProperties(Properties iniProperties) {
			this.iniProperties = iniProperties;
		}
		public Properties getIniProperties() {
			return iniProperties;
		}
	}
}
