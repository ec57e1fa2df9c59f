/*
 * Represents one extension entry, identified by box and position numbers, with a sequence value
 * written as RINGS and an active flag. Items are built either from ids or by parsing an active
 * text line, and toString writes the same line format back. Equality and hashing use only the
 * box/position key.
 */
package com.welvotor.phoenix.common.forms;

import com.welvotor.phoenix.common.model.LightExtension;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps track of the extension, the internal ID and how long it rings.
 */
public class ExtensionLineItem implements Comparable<ExtensionLineItem>{
	private final static Log logger = LogFactory.getLog(ExtensionLineItem.class);
	private static final MessageFormat EXT_RINGS_FMT = new MessageFormat("LEXT_BOX{0}_POS{1}_RINGS{2}");
	private static final MessageFormat EXT_FMT = new MessageFormat("LEXT_BOX{0}_POS{1}");

	private boolean active;
	private final int boxId;
	private LightExtension extension;
	private final int extId;
	private int sequence;
	private String key;

	public ExtensionLineItem(int boxId, int extId, int sequence) {
		logger.debug("ExtensionLineItem(int, int, int) - start");

		this.boxId = boxId;
		this.extId = extId;
		this.sequence = sequence;
		this.active = false;
		this.key = EXT_FMT.format(new Object[]{boxId , extId});

		logger.debug("ExtensionLineItem("+boxId+", "+extId+", "+sequence+") - end");
	}

	/**
	 * Parses LEXT_BOX3_POS5_RINGS4 into box 3, position 5 and sequence 4, and marks the item
	 * active; text not matching the pattern throws ParseException.
	 */
	public ExtensionLineItem(String line) throws ParseException {
		logger.debug("ExtensionLineItem(String) - start");
		Object[] objs = EXT_RINGS_FMT.parse(line);
		this.boxId = parseNumber(objs[0]);
		this.extId = parseNumber(objs[1]);
		this.sequence = parseNumber(objs[2]);
		this.active = true;
		this.key = EXT_FMT.format(new Object[]{boxId , extId});
		logger.debug("ExtensionLineItem("+line+") - end");
	}

	private static int parseNumber(Object obj) throws ParseException {
		// MessageFormat.parse yields each field as a string, so the digits are converted with an
		// integer format in the pattern's locale.
		return NumberFormat.getIntegerInstance(EXT_RINGS_FMT.getLocale()).parse(obj.toString()).intValue();
	}

	/**
	 * Equality ignores sequence, active and extension, matching hashCode, so two items for the
	 * same box and position count as one in sets and maps.
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj instanceof ExtensionLineItem) {
			ExtensionLineItem eli = (ExtensionLineItem)obj;
			return eli.getKey().equals(this.getKey());
		}
		return false;
	}

	public int getBoxId() { return boxId; }
	public String getExtensionDisplayName() { return extension.getDisplayValue(); }
	public void setExtensionDisplayName(String name) {}

	public int getExtId() {	return extId; }

	public String getKey() { return key; }

	public int getSequence() { return sequence; }

	public int hashCode() {	return getKey().hashCode(); }

	public boolean isActive() { return active; }

	public void setActive(boolean active) { this.active = active; }

	public void setExtension(LightExtension ext) { this.extension = ext; }

	public void setSequence(int sequence) { this.sequence = sequence; }

	/**
	 * Active items print the full parsable line, e.g. LEXT_BOX3_POS5_RINGS4; inactive ones print
	 * only the key LEXT_BOX3_POS5.
	 */
	public String toString() {
		if (active) {
			return EXT_RINGS_FMT.format(new Object[]{boxId, extId, sequence});
		}
		return getKey();
	}

	public LightExtension getExtension() { return extension; }

	/**
	 * Falls back to key order when this item has no extension; otherwise it compares display
	 * names, which needs o to have an extension too.
	 */
	public int compareTo(ExtensionLineItem o) {
		if (null == extension) {
			return getKey().compareTo(o.getKey());
		}
		else {
			return extension.getDisplayName().compareTo(
						o.extension.getDisplayName());
		}
	}
}
