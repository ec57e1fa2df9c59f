/*
 * Enumerates the functions a programmable phone key can carry and marks the five that point at a
 * resource. parse maps a stored resource value to its key type by prefix.
 */
package com.welvotor.phoenix.lext.lineappearance;

public enum LaKey {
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
    LA_KEY_USERDEFINED,
    LINE_APPEARANCE_SPEEDDIAL(true),
    LA_KEY_GROUPPAGE(true),
    ;

    private final boolean hasResource;


    LaKey() {
        this(false);
    }

    LaKey(boolean hasResource) {
        this.hasResource = hasResource;
    }

    /**
     * An LA_ value must match a constant name exactly, or valueOf throws IllegalArgumentException,
     * and a null value fails on startsWith. The other prefixes stand for line, extension, queue,
     * speed dial or group page resources. For example, CO_BOX1_POS2, the form CoLine produces,
     * gives LINE_APPEARANCE. Anything unmatched becomes LA_NONE.
     */
    public static LaKey parse(String resourceValue) {
        if (resourceValue.startsWith("LA_")) {
            return valueOf(resourceValue);
        } else if (resourceValue.startsWith("CO_") || resourceValue.startsWith("VOIPNUM_")) {
            return LINE_APPEARANCE;
        } else if (resourceValue.startsWith("LEXT_")) {
            return LINE_APPEARANCE_EXTENSION_APPEARANCE;
        } else if (resourceValue.startsWith("QUEUE_LEXT_")) {
            return LINE_APPEARANCE_QUEUE_APPEARANCE;
        } else if (resourceValue.startsWith("SPEED_DIAL")) {
            return LINE_APPEARANCE_SPEEDDIAL;
        } else if (resourceValue.startsWith("PAGE_RG_POS")) {
            return LA_KEY_GROUPPAGE;
        } else {
            return LA_NONE;
        }
    }

    /**
     * Returns true if the key references a resource
     * (such as a line, extension, ...).
     *
     * @return
     * True if the key references a resource, false otherwise.
     */
    public boolean hasResource() {
        return hasResource;
    }
}
