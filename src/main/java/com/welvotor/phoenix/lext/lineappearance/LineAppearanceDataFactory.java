/*
 * Shared singleton that serves line appearance data: a resource map looked up by key string, a
 * list of resource entries, and the key types a given phone model and location may offer.
 * newInstance swaps the data on the one shared instance, so every caller of getInstance sees the
 * latest data.
 */
package com.welvotor.phoenix.lext.lineappearance;

import com.welvotor.phoenix.lext.IPExtensionDetails;
import com.welvotor.phoenix.lext.PhoneModelEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineAppearanceDataFactory {
    private static final LineAppearanceDataFactory INSTANCE = new LineAppearanceDataFactory();
    private List<LineAppearanceResource> resourceKeys = new ArrayList<LineAppearanceResource>();
    private Map<String, Object> resources = new HashMap<String, Object>();

    private LineAppearanceDataFactory() {
        //ensure no instances of this class can be instantiated outside of this class
    }

    public static LineAppearanceDataFactory getInstance() {
        return INSTANCE;
    }

    public static LineAppearanceDataFactory newInstance(Map<String, Object> resources, List<LineAppearanceResource> resourceKeys) {
        INSTANCE.resources = resources;
        INSTANCE.resourceKeys = resourceKeys;
        return INSTANCE;
    }

    List<LaKey> getKeys(PhoneModelEnum phoneModel, IPExtensionDetails.Location location) {
        // Starts from every constant in declaration order and removes those the model or location
        // excludes. Removing a key that is absent leaves the list unchanged. An AASTRA_480I at an
        // internal location loses INTERCOM plus the five non-Nortel keys, which leaves 12 of 18,
        // while an internal Nortel 8820 keeps 17.
        List<LaKey> keys = new ArrayList<LaKey>(Arrays.asList(LaKey.values()));

        if (PhoneModelEnum.AASTRA_480I == phoneModel) {
            keys.remove(LaKey.LA_KEY_INTERCOM);
        } else {
            keys.remove(LaKey.LA_KEY_QUEUESHOWLIST);
        }

        if (location != IPExtensionDetails.Location.LOC_INTERNAL) {
            keys.remove(LaKey.LA_KEY_GROUPPAGE);
        }

        if (PhoneModelEnum.LG_NORTEL_8815 != phoneModel &&
                PhoneModelEnum.LG_NORTEL_8820 != phoneModel &&
                PhoneModelEnum.LG_NORTEL_8830 != phoneModel) {
            keys.remove(LaKey.LA_KEY_GROUPPAGE);
            keys.remove(LaKey.LA_KEY_RESERVED);
            keys.remove(LaKey.LA_KEY_USERDEFINED);
            keys.remove(LaKey.LA_KEY_PHONEBOOK);
            keys.remove(LaKey.LINE_APPEARANCE_SPEEDDIAL);
        }

        return keys;
    }

    List<LineAppearanceResource> getLineAppearanceResources() {
        return resourceKeys;
    }

    Object getResource(String resourceKey) {
        // Returns null for an unknown key.
        return resources.get(resourceKey);
    }
}
