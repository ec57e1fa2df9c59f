/*
 * Names the kinds of function a line appearance key can be given, and for each kind it records
 * whether the key points at a separate target. It also sets how many targets a kind may have,
 * which target classes it accepts and whether the same assignment may appear more than once.
 * Because the enum is itself Targetable, a constant can be its own target and is keyed by its
 * string form.
 */
package com.welvotor.model;

public enum LineAppearanceTargetType implements Targetable {
    LA_NONE, LINE_APPEARANCE(true), LINE_APPEARANCE_EXTENSION_APPEARANCE(true), LINE_APPEARANCE_QUEUE_APPEARANCE(
            true), LA_KEY_VOICEMAIL, LA_KEY_DND, LA_KEY_INTERCOM, LA_KEY_PARK, LA_KEY_UNPARK, LA_KEY_PICKUPANY, LA_KEY_PICKUPEXT, LA_KEY_OVERHEADPAGE, LA_KEY_PHONEBOOK, LA_KEY_QUEUESHOWLIST, LA_KEY_RESERVED, LA_KEY_USERDEFINED, LINE_APPEARANCE_SPEEDDIAL(
            true), LA_KEY_GROUPPAGE(true), LA_KEY_HOTLINE;

    /**
     * True when the kind needs a separate target object; constants declared without an argument
     * get false through the no-argument constructor.
     */
    private final boolean hasTarget;

    private LineAppearanceTargetType() {
        this(false);
    }

    private LineAppearanceTargetType(final boolean hasTarget) {
        this.hasTarget = hasTarget;
    }

    public boolean hasTarget() {
        return hasTarget;
    }

    /**
     * LA_NONE, LA_KEY_RESERVED and LA_KEY_USERDEFINED may repeat even though they take no target;
     * every other kind may repeat only if it has a target, so LA_KEY_DND gives false and
     * LINE_APPEARANCE_SPEEDDIAL gives true.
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

    public int getAllowedTargetCount(final Class<?> targetClass) {
        switch (this) {
        case LINE_APPEARANCE:
            // For example, a LINE_APPEARANCE key may hold ten VoIPNumber targets but only one PSTN
            // target.
            return targetClass == VoIPNumber.class ? 10 : 1;
        case LINE_APPEARANCE_QUEUE_APPEARANCE:
            return 10;
        default:
            return 1;
        }
    }

    /**
     * Kinds not listed, including LA_KEY_HOTLINE, get an empty array, so no class is a valid
     * target for them.
     */
    public Class[] getValidTargetsClasses() {
        switch (this) {
        case LINE_APPEARANCE:
            return new Class[] { PSTN.class, VoIPNumber.class };
        case LINE_APPEARANCE_QUEUE_APPEARANCE:
            return new Class[] { LocalExt.class };
        case LINE_APPEARANCE_EXTENSION_APPEARANCE:
            return new Class[] { LocalExt.class };
        case LINE_APPEARANCE_SPEEDDIAL:
            return new Class[] { SpeedDialEntry.class };
        case LA_KEY_GROUPPAGE:
            // A group page key accepts an enum constant of this type as its target, as well as a
            // ring group.
            return new Class[] { LineAppearanceTargetType.class, RingGroup.class };
        default:
            return new Class[] {};
        }
    }

    @Override
    public String getTargetKey() {
        // Uses the constant's string form, which for this enum as shown is its declared name.
        return toString();
    }

    @Override
    public boolean isTargetActive() {
        return true;
    }
}
