/*
 * Wraps one language slot entry. Its crc and version live in LoadableString holders bound to fixed
 * schema paths under the entry path, and each getter and setter passes straight through to its
 * holder.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class BeaconInfoLanguageSlotsEntry {

    private final Context context;

    private final ValueHolder<String> crc;
    private final ValueHolder<String> version;

    public BeaconInfoLanguageSlotsEntry(Context context) {
        this.context = context;

        crc = new LoadableString(context, "/db/platform/box/beaconInfo/languageSlots/entry/crc");
        version = new LoadableString(context, "/db/platform/box/beaconInfo/languageSlots/entry/version");
    }

    /**
     * Returns -1 when the entry was built without a context, so callers can tell an unbound entry
     * apart; otherwise it returns the number the context reports for the entry path.
     */
    public int getId() {
        if (context == null) {
            return -1;
        }
        return context.getContext("/db/platform/box/beaconInfo/languageSlots/entry");
    }

    public String getCrc() {
        return crc.getValue();
    }

    public void setCrc(String crc) {
        this.crc.setValue(crc);
    }

    public String getVersion() {
        return version.getValue();
    }

    public void setVersion(String version) {
        this.version.setValue(version);
    }
}
