/*
 * Checks a remote index for each managed settings file and installs newer copies while reporting
 * progress in this dialog. Each AutoUpdateFileInfo builds its index URL from region, language and
 * a file key, and once refreshIniProperties has stored the fetched properties it yields the
 * offered version and download URL. process first calls getUpdatesAvailable, which keeps only
 * files whose packed version is higher than the current one, and shows the dialog only if any
 * remain. Each such file is downloaded over https into a ".tmp" file, the existing file is moved
 * to ".old", and the temp file is moved into place.
 */
package com.welvotor.ui.autoUpdate;

import com.welvotor.phoenix.common.ui.TaskProgressDialog;
import com.welvotor.phoenix.common.Task;
import com.welvotor.ui.view.scheduling.CountryHolidayHelper;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.FileHelper;
import com.welvotor.phoenix.util.XMLConfiguration;
import com.welvotor.util.serviceProviders.ServiceProviderInfo;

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

public class AutoUpdateTaskDialog extends TaskProgressDialog {

	@Override
	protected AbstractCommand[] getCommandGroupMembers() {
		return new AbstractCommand[0];
	}

	public AutoUpdateTaskDialog(){
		super("AutoUpdateTaskDialog.title");
		
        // Non-modal, so showing the dialog does not block until it is closed.
        setModal(false);
		
		// Both files share one index format but read different keys: the first reads Version2 and
		// Install2, the second reads Version and Install. Their index URLs are built here, so
		// region and language are read once per dialog.
		setTasks(
			new AutoUpdateFileTask(
				this,
				new AutoUpdateFileInfo(
					"ServiceProviderDefaults.task.label",
					"itspautoconfig",
					"ApplicationFiles/Settings/ITSPAutoConfig.xml",
					ServiceProviderInfo.getServiceProviderDefaultsVersion(), 
					"Version2", "Install2"
				),
				new AutoUpdateFileInfo(
					"CountryHolidays.task.label",
					"holidays",
					"ApplicationFiles\\Settings\\CountryHolidays.xml",
					CountryHolidayHelper.getCountryHolidaysVersion(),
					"Version", "Install"
				)
			)
		);
	}	
	
	@Override
	protected void postDone(){
		// Only a run that did not fail disposes the dialog here; after a failure it stays on
		// screen.
		if (!isTaskFailed()){
			dispose();			
		}
	}
	
	private class AutoUpdateFileInfo {

		/**
		 * The three arguments are joined with no separator, e.g. region "US", language "EN" and
		 * key "holidays" give "...?r=USENholidays".
		 */
		private final MessageFormat AUTOUPDATE_URL_TEMPLATE = new MessageFormat("https://autoupdate.example/redirector/?r={0}{1}{2}");

		private String updateDisplayKey;
		private String updateUrl;
		private String filePath;
		private int currentVersion;

		private String iniVersionProperty;
		private String iniInstallProperty;
		private Properties iniProperties = new Properties();

		public AutoUpdateFileInfo(String updateDisplayKey, String updateFile, String filePath,
		int currentVersion, String iniVersionProperty, String iniInstallProperty){
			this.updateDisplayKey = updateDisplayKey;
			this.updateUrl = constructURL(updateFile);
			this.filePath = filePath;
			this.currentVersion = currentVersion;

			this.iniVersionProperty = iniVersionProperty;
			this.iniInstallProperty = iniInstallProperty;
		}

		private String constructURL(String updateFile){
			String region = getCurrentRegion();
			String language = getCurrentLanguage();

			return AUTOUPDATE_URL_TEMPLATE.format(new String[] { region, language, updateFile});
		}

		public String getCurrentRegion(){
			XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
			String region = installSettings.get("installSettings/region");
			// A missing region setting falls back to "US"; a stored region is upper-cased, so the
			// URL always uses upper case.
			if (region == null){
				return "US";
			} else {
				return region.toUpperCase();
			}
		}

		public String getCurrentLanguage(){
			// The default locale's language code, e.g. "en", is upper-cased to "EN".
			return Locale.getDefault().getLanguage().toUpperCase();
		}

		// packs a "major.minor.build" string into a single int; anything that
		// does not have exactly three sections counts as version 0
		private int getVersionFromString(String versionStr){
			if (versionStr == null){
				return 0;
			}

			// For example, "2.3.45" packs to 2*100000 + 3*1000 + 45 = 203045. A section that is
			// not an integer makes parseInt throw.
			String[] split = versionStr.split("\\.");
			if (split.length != 3){
				return 0;
			}

			if (split.length == 3){
				int major = Integer.parseInt(split[0]);
				int minor = Integer.parseInt(split[1]);
				int build = Integer.parseInt(split[2]);
				return major * 100000 + minor * 1000 + build;
			} else {
				return 0;
			}
		}

		public String getUpdateDisplayKey(){ return updateDisplayKey; }
		public String getUpdateUrl(){ return updateUrl; }
		public String getFilePath(){ return filePath; }
		public int getCurrentVersion(){ return currentVersion; }

		public int getNewVersion(){
			// Until refreshIniProperties has run, or after it failed, the properties are empty, so
			// this returns 0.
			String verStr = iniProperties.getProperty(iniVersionProperty);
			return getVersionFromString(verStr);
		}

		/**
		 * Null when the index lacks the install key; new URL then fails in process and the file
		 * counts as not downloaded.
		 */
		public String getFileUrl(){ return iniProperties.getProperty(iniInstallProperty); }

		public void setIniProperties(Properties iniProperties){
			this.iniProperties = iniProperties;
		}
		public Properties getIniProperties(){ return iniProperties; }
	}

	private class AutoUpdateFileTask extends Task {

		private TaskProgressDialog taskDialog;
		private AutoUpdateFileInfo[] updateFiles;

		/**
		 * Set by process before each file, so getName labels progress with the file being worked
		 * on; empty before the first.
		 */
		private AutoUpdateFileInfo currentUpdateFile;
		public AutoUpdateFileTask(TaskProgressDialog taskDialog, AutoUpdateFileInfo... updateFiles){
			this.taskDialog = taskDialog;
			this.updateFiles = updateFiles;
		}

		@Override
		public String getName(){
			if (currentUpdateFile != null){
				return getMessage(currentUpdateFile.getUpdateDisplayKey());
			} else {
				return "";
			}
		}

		@Override
		public TaskStatus process() {

			TaskStatus returnStatus = TaskStatus.DONE;

			List<AutoUpdateFileInfo> requiredUpdates = getUpdatesAvailable();

	        // When everything is up to date the run returns DONE without ever showing the dialog.
	        if (!requiredUpdates.isEmpty()){
	            AWTEventThreadHelper.showDialog(taskDialog);
	
				// Each file is worth 100 units, e.g. two files give a total of 200, and the second
				// file half done reports 150.
				int totalProgress = requiredUpdates.size() * 100;
				int currentProgress = 0;
	
				for(AutoUpdateFileInfo updateFile : requiredUpdates){
	
					currentUpdateFile = updateFile;
					updateProgressLabel();
	
					// show progress at the start of this file
					progressUpdate(currentProgress, totalProgress);
	
					// file download code
					URLConnection conn = null;
					File tempFile = null;
					FileWriter fileWriter = null;
					String fileURL = updateFile.getFileUrl();
					String filePath = updateFile.getFilePath();
					boolean downloaded = false;
					try {
						appendInfo("AutoUpdateTask.downloadUrl",fileURL);
						URL url = new URL(fileURL);
						// Only https URLs are downloaded; any other protocol is reported as an
						// invalid URL.
						if (!"https".equals(url.getProtocol())){
							throw new MalformedURLException(fileURL);
						}
						conn = url.openConnection();
						conn.setReadTimeout(10000);
	
						int fileLength = conn.getContentLength();
						int fileCurrent = 0;
	
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	
						// copy to temp file so we don't clobber the actual file if there is an issue
						tempFile = new File(filePath + ".tmp");
						tempFile.delete(); // remove any existing temp file
						fileWriter = new FileWriter(tempFile);
						char[] buff = new char[1024];
						int end = bufferedReader.read(buff);
						while (end != -1) {
							fileCurrent += end;
							fileWriter.write(buff, 0, end);
							end = bufferedReader.read(buff);
	
							int filePercent;
							if (fileLength != -1){
								// With a known length, e.g. 512 of 2048 read while on the second
								// file, this gives 25 and reports 125 of 200; an unknown length
								// (-1) shows a fixed 50.
								filePercent = (fileCurrent * 100) / fileLength;
							} else {
								filePercent = 50;
							}
							progressUpdate(currentProgress + filePercent, totalProgress);
						}
						appendInfo("AutoUpdateTask.downloadComplete");
						downloaded = true;
	
					} catch (MalformedURLException e) {
						appendError("AutoUpdateTask.invalidFileUrl.error", e);
						returnStatus = TaskStatus.FAILED;
					} catch (IOException e) {
						appendError("AutoUpdateTask.invalidFile.error", e);
						returnStatus = TaskStatus.FAILED;
					} catch (Exception e) {
						appendError("AutoUpdateTask.invalidFileUrl.error", e);
						returnStatus = TaskStatus.FAILED;
					} finally {
						try {
							conn.getInputStream().close();
							fileWriter.close();
						} catch (Exception ex){}
					}
	
					// keep the existing file when the download did not complete
					if (!downloaded){
						currentProgress += 100;
						continue;
					}
	
					// backup old file and write in new file
					File target = new File(filePath);
					File backupFile = new File(filePath + ".old");
					appendInfo("AutoUpdateTask.backupFile", target.getName(), backupFile.getName());
					// The current file is moved aside before the temp file is moved in, so ".old"
					// holds the previous version.
					FileHelper.moveFile(target, backupFile);
	
					appendInfo("AutoUpdateTask.tempFile", tempFile.getName(), target.getName());
					FileHelper.moveFile(tempFile, target);
	
					// increment progress bar by this file's contribution
					currentProgress += 100;
				}
			}
			return returnStatus;
		}

		public List<AutoUpdateFileInfo> getUpdatesAvailable(){
			List<AutoUpdateFileInfo> requiredUpdateFiles = new ArrayList<AutoUpdateFileInfo>();

			for(AutoUpdateFileInfo updateFile : updateFiles){

				// The index is fetched on every call and replaces the file's previous properties.
				refreshIniProperties(updateFile);

				int currentVer = updateFile.getCurrentVersion();
				int newVer = updateFile.getNewVersion();
				appendInfo("AutoUpdateTask.compareVersions", String.valueOf(currentVer), String.valueOf(newVer));
				// Only a strictly higher version counts, so an equal version is not downloaded
				// again.
				if (newVer > currentVer){
					requiredUpdateFiles.add(updateFile);
				}
			}

			return requiredUpdateFiles;
		}

		private void refreshIniProperties(AutoUpdateFileInfo updateFile){
			Properties iniProperties;
			try {
				String updateUrl = updateFile.getUpdateUrl();
				appendInfo("AutoUpdateTask.downloadIni", updateUrl);
				URL url = new URL(updateUrl);
				URLConnection conn = url.openConnection();

				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder stringBuilder = new StringBuilder();

				char[] buff = new char[256];
				for (int end = bufferedReader.read(buff); end != -1; end = bufferedReader.read(buff)) {
					stringBuilder.append(buff, 0, end);
				}
				conn.getInputStream().close();

				String iniFile = stringBuilder.toString();
				iniFile = iniFile.replaceAll("\\\\", "\\\\\\\\"); // Properties.load treats backslashes as escapes, so double them to keep path names intact

				appendInfo("AutoUpdateTask.parseIni");
				iniProperties = new Properties();
				iniProperties.load(new StringReader(iniFile));

			} catch (MalformedURLException e) {
				appendError("AutoUpdateTask.invalidIniUrl.error", e);
				// An index that cannot be read is logged and replaced by empty properties, so the
				// file reads as version 0 and is skipped without changing the task status.
				iniProperties = new Properties();

			} catch (IOException e) {
				appendError("AutoUpdateTask.invalidIni.error", e);
				iniProperties = new Properties();
			}

			updateFile.setIniProperties(iniProperties);
		}
	}
}
