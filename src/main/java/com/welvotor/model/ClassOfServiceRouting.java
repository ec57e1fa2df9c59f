/*
 * Holds the routing entries that ModelHelper builds from /db/classOfService/routing/entry; callers
 * change that list in place because the setter ignores its argument.
 */
package com.welvotor.model;

import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class ClassOfServiceRouting {

    private final List<ClassOfServiceRoutingEntry> entries;

    public ClassOfServiceRouting(Context context) {
        entries = ModelHelper.createList(context, "/db/classOfService/routing/entry", ClassOfServiceRoutingEntry.class);
    }

    public List<ClassOfServiceRoutingEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<ClassOfServiceRoutingEntry> entries) {
        // the entry list can't be replaced
    }
}
