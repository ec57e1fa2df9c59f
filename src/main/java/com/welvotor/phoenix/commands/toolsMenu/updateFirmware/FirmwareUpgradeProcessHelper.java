package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.util.WelvoTorVersionControl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Chooses the list of upgrade tasks by target firmware version. Versions are compared as plain
 * integers.
 */
public class FirmwareUpgradeProcessHelper {
	private static Log logger = LogFactory.getLog(FirmwareUpgradeProcessHelper.class);
	
	private static CommunicationManager communicationManager;
    private static final WelvoTorVersionControl versionControl = new WelvoTorVersionControl();

    
    /**
	 * Gets the upgrade process based on the version to upgrade to and the current version
	 * @param targetVersion - integer version number to upgrade to
	 * @param currentVersion - integer version number
	 * @return list of upgrade tasks
	 */
	public static List<Task> getUpgradeProcess(int targetVersion, int currentVersion){
		// Any target above 620000 uses the 6.2.x process, and everything else uses the default
		// process.
		if(targetVersion > 620000){
			return get620xUpgradeProcess(currentVersion);
		}else{
			return getDefaultUpgradeProcess();
		}
	}

	/**
	 * Get the upgrade process for phoenix versions 6.2.X.
	 * @param currentVersion - integer version number
	 * @return list of upgrade tasks
	 */
	private static List<Task> get620xUpgradeProcess(int currentVersion){
		// This returns an empty list whatever the current version is.
		return new ArrayList<Task>();
	}
	
	
	/*
	 * The default process for upgrading the firmware
	 */
	private static List<Task> getDefaultUpgradeProcess(){
		// This returns an empty list, so callers receive no tasks from this path.
		return new ArrayList<Task>();
	}

}
