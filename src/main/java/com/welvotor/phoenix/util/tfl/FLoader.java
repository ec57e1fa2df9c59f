/*
 * Describes the FLoader entry type: not cloned, not persisted and needing no reboot. Like BLoader
 * it has no database location, so both path methods throw UnsupportedOperationException and must
 * not be called for this type.
 */
package com.welvotor.phoenix.util.tfl;

public class FLoader extends TFLFileEntry {

	protected FLoader(String filePath, Long entrySize, String entryCRC, Long timestamp, Long datestamp, String name) {
		super(filePath, entrySize, entryCRC, timestamp, datestamp, name);
	}

	@Override
	public boolean isCloneRequired() { return false; }
	@Override
	public boolean isPersistant() { return false; }
	@Override
	public boolean isRebootRequired() { return false; }
	
	@Override
	public String getSystemCRCPath(int boxId) {
		throw new UnsupportedOperationException("getSystemCRCPath() for FLoader is not supported");
	} 
	
	@Override
	public String getSystemFilePath() {
		throw new UnsupportedOperationException("getSystemFilePath() for FLoader is not supported");
	}
}
