/*
 * Describes the prompts entry: cloned and persisted with no reboot, with its system file path
 * pointing at the first language slot. Parsing the version also stores a language code, which
 * getLangaugeString, getLocale and toString map to a name or locale.
 */
package com.welvotor.phoenix.util.tfl;

public class Prompts extends TFLFileEntry {

	/**
	 * Stays 0 until parseVersion runs; any code outside 1 to 5 makes both lookups throw
	 * IllegalArgumentException, and toString with them.
	 */
	private int lang;

	protected Prompts(String filePath, Long entrySize, String entryCRC, Long timestamp, Long datestamp, String name) {
		super(filePath, entrySize, entryCRC, timestamp, datestamp, name);
	}

	@Override
	public boolean isCloneRequired() { return true; }
	@Override
	public boolean isPersistant() { return true; }
	@Override
	public boolean isRebootRequired() {return false;	}
	@Override
	public boolean isPrompts() { return true; }
	@Override
	public String getSystemCRCPath(int boxId) {
		return "/db/platform/box["+boxId+"]/checksum/prompts";
	} 
	
	@Override
	public String getSystemFilePath() {
		return "/db/languages/languageSlots[1]/pushLanguageFile";
	}
	
	public String getLangaugeString() {
		switch(lang) {
		case 1:
			return "English";
		case 2:
			return "Spanish";
		case 3:
			return "British";
		case 4:
			return "French";
		case 5:
			return "Greek";
		default:
			throw new IllegalArgumentException("Invalid Langauge " + lang);
		}
	}
	public String getLocale() {
		switch(lang) {
		case 1:
			return "en_US";
		case 2:
			return "es_MX";
		case 3:
			return "en_UK";
		case 4:
			return "fr_CA";
		case 5:
			return "gr_GR";
		default:
			throw new IllegalArgumentException("Invalid Langauge " + lang);
		}
	}
	@Override
	public long parseVersion(long ver) {
		// Example: 0x12030045 gives main 1*100000, sub 2*1000, language 3 and low word 0x45 = 69,
		// so the result is 102069 with language British.
		int mainVer = ((int)(ver>>28&0xF))*100000;
		int subVer = ((int)(ver>>24&0xF))*1000;
		int dayRel = (int)(ver&0xFFFF);
		lang = (int) ((ver>>16)&0xFF);
		return mainVer + subVer+dayRel;
	}
	
	@Override
	public String toString() {
		return super.toString() + ", locale: " + this.getLocale();
	}

}
