/*
 * Loads the list of user-defined label entries once from /db/lineAppearanceUserDefinedLabels/entry
 * through ModelHelper and exposes it. There is no setter, so callers change entries through the
 * returned list.
 */
package com.welvotor.model;

import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class LineAppearanceUserDefinedLabels {

    private final List<LineAppearanceUserDefinedLabelsEntry> entry;

    public LineAppearanceUserDefinedLabels(final Context context) {
        entry = ModelHelper.createList(context,
                "/db/lineAppearanceUserDefinedLabels/entry",
                LineAppearanceUserDefinedLabelsEntry.class);
    }

    public List<LineAppearanceUserDefinedLabelsEntry> getEntry() {
        return entry;
    }

}
