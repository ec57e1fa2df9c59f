/*
 * Describes the DSP entry type: cloned and persisted with no reboot. Its per-box checksum sits
 * under beaconInfo rather than checksum, and its system file path is fixed.
 */
package com.welvotor.phoenix.util.tfl;

public class DSP extends TFLFileEntry {

	protected DSP(String filePath, Long entrySize, String entryCRC, Long timestamp, Long datestamp, String name) {
		super(filePath, entrySize, entryCRC, timestamp, datestamp, name);
	}

	@Override
	public boolean isCloneRequired() { return true; }
	@Override
	public boolean isPersistant() {return true;}
	@Override
	public boolean isRebootRequired() {return false;}
	@Override
	public boolean isDSP() { return true; }
	@Override
	public String getSystemCRCPath(int boxId) {
		return "/db/platform/box["+boxId+"]/beaconInfo/dspCRC";
	} 
	
	@Override
	public String getSystemFilePath() {
		return "/db/System/dspDriver";
	}

}
