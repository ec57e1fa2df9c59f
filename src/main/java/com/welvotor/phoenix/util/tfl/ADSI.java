/*
 * Describes the ADSI entry type of a TFL package: persisted, not cloned, needing no reboot and
 * flagged by isADSI, with fixed database XPaths for its system file and per-box checksum.
 */
package com.welvotor.phoenix.util.tfl;

public class ADSI extends TFLFileEntry {

	protected ADSI(String filePath, Long entrySize, String entryCRC, Long timestamp, Long datestamp, String name) {
		super(filePath, entrySize, entryCRC, timestamp, datestamp, name);
	}

	@Override
	public boolean isCloneRequired() { return false; }
	@Override
	public boolean isPersistant() {
		return true;
	}
	@Override
	public boolean isRebootRequired() {
		return false;
	}
	@Override
	public boolean isADSI() { return true; }

	@Override
	public String getSystemCRCPath(int boxId) {
		// boxId fills a 1-based XPath index, e.g. 2 gives /db/platform/box[2]/checksum/adsi.
		return "/db/platform/box["+boxId+"]/checksum/adsi";
	} 
	
	@Override
	public String getSystemFilePath() {
		return "/db/System/adsi";
	} 
}
