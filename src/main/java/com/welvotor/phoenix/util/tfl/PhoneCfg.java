/*
 * Describes the phone configuration entry: cloned and persisted with no reboot, flagged by
 * isPhoneConfig. Its per-box checksum sits under beaconInfo, and its system file path is fixed.
 */
package com.welvotor.phoenix.util.tfl;

public class PhoneCfg extends TFLFileEntry {

	protected PhoneCfg(String filePath, Long entrySize, String entryCRC, Long timestamp, Long datestamp, String name) {
		super(filePath, entrySize, entryCRC, timestamp, datestamp, name);
	}

	@Override
	public boolean isCloneRequired() { return true; }
	@Override
	public boolean isPersistant() { return true; }
	@Override
	public boolean isRebootRequired() { return false;	}
	@Override
	public boolean isPhoneConfig() { return true; }
	@Override
	public String getSystemCRCPath(int boxId) {
		return "/db/platform/box["+boxId+"]/beaconInfo/phoneCFGCRC";
	} 
	
	@Override
	public String getSystemFilePath() {
		return "/db/System/phoneConfig";
	}

}
