/*
 * Describes each kind of line-appearance key: whether it points at a target, whether duplicates
 * are permitted, how many targets of a given class it accepts and which target classes are valid.
 * The constructor flag sets hasTarget, and isDuplicatesAllowed falls back on it.
 */
package com.welvotor.model;

public enum LineAppearanceTargetType implements Targetable {
	LA_NONE,
	LINE_APPEARANCE(true),
	LINE_APPEARANCE_EXTENSION_APPEARANCE(true),
	LINE_APPEARANCE_QUEUE_APPEARANCE(true),
	LA_KEY_VOICEMAIL,
	LA_KEY_DND,
	LA_KEY_INTERCOM,
	LA_KEY_PARK,
	LA_KEY_UNPARK,
	LA_KEY_PICKUPANY,
	LA_KEY_PICKUPEXT,
	LA_KEY_OVERHEADPAGE,
	LA_KEY_PHONEBOOK,
	LA_KEY_QUEUESHOWLIST,
	LA_KEY_RESERVED,
	LA_KEY_USERDEFINED(true),
	LINE_APPEARANCE_SPEEDDIAL(true), 
	LA_KEY_GROUPPAGE(true),
	LA_KEY_HOTLINE,
	LA_KEY_CONFERENCE,
	LA_KEY_CALL_LOG;

	private final boolean hasTarget;
	
	/**
	 * Constants declared without an argument get no target.
	 */
	LineAppearanceTargetType() {
		this(false);
	}
	
	LineAppearanceTargetType(boolean hasTarget) {
		this.hasTarget = hasTarget;
	}
	
	public boolean hasTarget() {
		return hasTarget;
	}
	
	/**
	 * LA_NONE, LA_KEY_RESERVED and LA_KEY_USERDEFINED always allow duplicates; any other kind
	 * allows them only if it has a target, so LA_KEY_DND gives false while LINE_APPEARANCE gives
	 * true.
	 */
	public boolean isDuplicatesAllowed() {
		switch (this) {
		case LA_NONE:
		case LA_KEY_RESERVED:
		case LA_KEY_USERDEFINED:
			return true;
		default:
			return hasTarget();
		}
	}
	
	/**
	 * Classes are compared by exact identity, so a subclass of VoIPNumber passed to
	 * LINE_APPEARANCE gets 1, not 10.
	 */
	public int getAllowedTargetCount(Class<?> targetClass) {
		switch (this) {
			case LA_KEY_USERDEFINED: return 500;
			case LINE_APPEARANCE:
				if (targetClass == VoIPNumber.class) {
					return 10;
				}
				else if (targetClass == DigitalLine.class) {
					return 30;
				}
				// Covers PSTN and any other class.
				return 1;
			case LINE_APPEARANCE_QUEUE_APPEARANCE: return 10;
			default: return 1;
		}
	}
	
	/**
	 * A new array is built on each call; kinds with no listed class get an empty one.
	 */
	public Class[] getValidTargetsClasses() {
		switch (this) {
			case LA_KEY_USERDEFINED: return new Class[] {LineAppearanceUserDefinedLabelsEntry.class};
			case LINE_APPEARANCE: return new Class[] {PSTN.class, VoIPNumber.class, DigitalLine.class};
			case LINE_APPEARANCE_QUEUE_APPEARANCE: return new Class[] {LocalExt.class};
			case LINE_APPEARANCE_EXTENSION_APPEARANCE: return new Class[] {LocalExt.class};
			case LINE_APPEARANCE_SPEEDDIAL: return new Class[] {SpeedDialEntry.class};
			case LA_KEY_GROUPPAGE: return new Class[] {RingGroup.class}; 
			default: return new Class[0];
		}
	}

	@Override
	public String getTargetKey() {
		// The constant's name, such as LA_KEY_PARK, serves as the key.
		return toString();
	}

	@Override
	public boolean isTargetActive() {
		return true;
	}
}
