/*
 * Describes the boot block entry: cloned, persisted and needing a reboot. It returns a header
 * offset of 20 in place of the base value and has fixed XPaths for its system file and per-box
 * checksum.
 */
package com.welvotor.phoenix.util.tfl;

public class BootBlock extends TFLFileEntry {

	protected BootBlock(String filePath, Long entrySize, String entryCRC, Long timestamp, Long datestamp, String name) {
		super(filePath, entrySize, entryCRC, timestamp, datestamp, name);
	}

	@Override
	public int getHeaderOffset() {
		return 20;
	}
	@Override
	public boolean isCloneRequired() { return true; }
	@Override
	public boolean isPersistant() { return true; }
	@Override
	public boolean isRebootRequired() { return true; }
	@Override
	public boolean isBootBlock() { return true; }

	@Override
	public String getSystemCRCPath(int boxId) {
		return "/db/platform/box["+boxId+"]/checksum/bootblock";
	} 
	
	@Override
	public String getSystemFilePath() {
		return "/db/System/bootblock";
	}
}
