/*
 * Describes the firmware entry: cloned, persisted and needing a reboot, with a header offset of 8
 * and fixed firmware XPaths. Its version is the base version, shortened when it is too large.
 */
package com.welvotor.phoenix.util.tfl;

public class Firmware extends TFLFileEntry {

	protected Firmware(String filePath, Long entrySize, String entryCRC, Long timestamp, Long datestamp, String name) {
		super(filePath, entrySize, entryCRC, timestamp, datestamp, name);
	}

	@Override
	public int getHeaderOffset() {
		return 8;
	}
	@Override
	public boolean isCloneRequired() { return true; }
	@Override
	public boolean isPersistant() { return true;}
	@Override
	public boolean isRebootRequired() {return true;}
	@Override
	public boolean isFirmware() { return true; }
	@Override
	public String getSystemCRCPath(int boxId) {
		return "/db/platform/box["+boxId+"]/checksum/firmware" ;
	} 
	
	@Override
	public String getSystemFilePath() {
		return "/db/System/firmware";
	} 
	
	@Override
	public Long getVersion() {
		// Example: 123456789 becomes 1234567, while 10000000 itself is kept; the base value must
		// not be null, since unboxing it would throw.
		Long ver= super.getVersion();
		
		// drop the last two digits of versions above 10000000
		if(ver>10000000L){
			ver = ver/100L;
		}
		
		return ver;
	}

}
