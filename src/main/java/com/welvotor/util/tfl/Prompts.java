/*
 * Describes a prompts entry in a TFL file set that always asks for cloning and persistence but no
 * reboot, maps its checksum and push paths into a box and language-slot tree, and takes its
 * language from the packed version word. parseVersion must run before getLocale, getLangaugeString
 * or toString, because lang starts at 0 and those methods throw IllegalArgumentException for any
 * value outside 1 to 5.
 */
package com.welvotor.util.tfl;

import com.welvotor.phoenix.util.tfl.TFLFileEntry;

public class Prompts extends TFLFileEntry {

	private int lang;
	/**
	 * Slot index used in getSystemFilePath; it stays 1 until setSlot changes it.
	 */
	private int slot = 1;

	protected Prompts( String filePath , Long entrySize , String entryCRC , Long timestamp , Long datestamp , String name ) {
		super( filePath , entrySize , entryCRC , timestamp , datestamp , name );
	}

	@Override
	public boolean isCloneRequired() {
		return true;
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
	public boolean isPrompts() {
		return true;
	}

	@Override
	public String getSystemCRCPath( int boxId ) {
		return "/db/platform/box[" + boxId + "]/checksum/prompts";
	}

	@Override
	public String getSystemFilePath() {
		return "/db/languages/languageSlots[" + slot + "]/pushLanguageFile";
	}

	public String getLangaugeString() {
		switch ( lang ) {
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
			throw new IllegalArgumentException( "Invalid Langauge " + lang );
		}
	}

	public String getLocale() {
		switch ( lang ) {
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
			throw new IllegalArgumentException( "Invalid Langauge " + lang );
		}
	}

	// Version word: major in bits 28-31, minor in bits 24-27, language in bits 16-23, build in bits 0-15
	@Override
	public long parseVersion( long ver ) {
		// Example: 0x12030045 gives 100000 + 2000 + 69 = 102069 and sets lang to 3, whose locale
		// is en_UK.
		int mainVer = ( int ) ( ( ver >> 28 ) & 0x0f ) * 100000;
		int subVer = ( int ) ( ( ver >> 24 ) & 0x0f ) * 1000;
		int build = ( int ) ( ver & 0xFFFF );

		lang = ( int ) ( ( ver >> 16 ) & 0xff );

		return mainVer + subVer + build;
	}

	@Override
	public String toString() {
		return super.toString() + ", locale: " + getLocale();
	}

	public void setSlot( int slot ) {
		this.slot = slot;
	}
}
