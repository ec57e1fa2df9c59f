/*
 * Groups the conference room entries and the conference room system settings, both built from the
 * same context. The entry list is edited in place, never replaced.
 */
package com.welvotor.model;

import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class ConferenceRoom {

    private final List<ConferenceRoomEntry> entries;
    private final ConferenceRoomSystem system;

    public ConferenceRoom(Context context) {
        entries = ModelHelper.createList(context, "/db/conferenceRoom/entry", ConferenceRoomEntry.class);
        system = new ConferenceRoomSystem(context);
    }

    public List<ConferenceRoomEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<ConferenceRoomEntry> entries) {
        // not allowed to replace, only modify
    }

    public ConferenceRoomSystem getSystem() {
        return system;
    }
}
