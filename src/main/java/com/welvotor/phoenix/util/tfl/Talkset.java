/*
 * Marks the talkset entry as persistent, so TFLFileEntry reads and CRC-checks its body instead of
 * skipping it, with no clone or reboot needed.
 */
package com.welvotor.phoenix.util.tfl;

public class Talkset extends TFLFileEntry {

	protected Talkset(String filePath, Long entrySize, String entryCRC,
			Long timestamp, Long datestamp, String name) {
		super(filePath, entrySize, entryCRC, timestamp, datestamp, name);
	}

	@Override
	public boolean isCloneRequired() {
		return false;
	}

	@Override
	public boolean isPersistant() {
		return true;
	}
	
	@Override
	public boolean isRebootRequired() {
		return false;
	}
	
	@Override
	public boolean isTalkset() {
		return true;
	}

	/**
	 * Box 2 yields /db/platform/box[2]/checksum/talkset.
	 */
	@Override
	public String getSystemCRCPath(int boxId) {
		return "/db/platform/box[" + boxId + "]/checksum/talkset";
	}

	@Override
	public String getSystemFilePath() {
		return "/db/System/talkset";
	}
}
