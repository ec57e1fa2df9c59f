/*
 * Describes the BLoader entry type: not persisted, not cloned and needing no reboot. It has no
 * database location, so both path methods throw UnsupportedOperationException and callers must not
 * ask for either one for this type.
 */
package com.welvotor.phoenix.util.tfl;

public class BLoader extends TFLFileEntry {

	protected BLoader(String filePath, Long entrySize, String entryCRC, Long timestamp, Long datestamp, String name) {
		super(filePath, entrySize, entryCRC, timestamp, datestamp, name);
	}

	@Override
	public boolean isPersistant() {
		return false;
	}
	@Override
	public boolean isCloneRequired() {
		return false;
	}
	@Override
	public boolean isRebootRequired() {
		return false;
	}
	@Override
	public String getSystemCRCPath(int boxId) {
		throw new UnsupportedOperationException("getSystemCRCPath() for BLoader is not supported");
	} 
	
	@Override
	public String getSystemFilePath() {
		throw new UnsupportedOperationException("getSystemFilePath() for BLoader is not supported");
	} 

}
