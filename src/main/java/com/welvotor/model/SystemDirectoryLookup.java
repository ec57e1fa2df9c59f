/*
 * Holds one directory-lookup setting, the search type, as a final enum-typed ValueHolder; the
 * getter and setter forward straight to it.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.ValueHolder;

public class SystemDirectoryLookup {

    private final ValueHolder<DirectorySearchType> searchType;

    public SystemDirectoryLookup(Context context) {
        // The class object gives the holder the enum type to work with.
        searchType = new LoadableEnum<>(context, "/db/System/directoryLookup/searchType", DirectorySearchType.class);
    }

    public DirectorySearchType getSearchType() {
        return searchType.getValue();
    }

    public void setSearchType(DirectorySearchType searchType) {
        this.searchType.setValue(searchType);
    }
}
