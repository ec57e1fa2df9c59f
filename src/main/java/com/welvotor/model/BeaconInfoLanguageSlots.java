/*
 * Holds the language slot entries that ModelHelper.createList builds from the given context for
 * the entry schema path; getEntries returns that list as built in the constructor.
 */
package com.welvotor.model;

import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class BeaconInfoLanguageSlots {

    private final List<BeaconInfoLanguageSlotsEntry> entries;

    public BeaconInfoLanguageSlots(Context context) {
        entries = ModelHelper.createList(context,
                "/db/platform/box/beaconInfo/languageSlots/entry", BeaconInfoLanguageSlotsEntry.class);
    }

    public List<BeaconInfoLanguageSlotsEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<BeaconInfoLanguageSlotsEntry> entries) {

    }

}
