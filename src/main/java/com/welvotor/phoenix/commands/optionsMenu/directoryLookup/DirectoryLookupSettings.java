/*
 * A bean holding the chosen DirectorySearchType; it is null until it is loaded or set.
 */
package com.welvotor.phoenix.commands.optionsMenu.directoryLookup;

public class DirectoryLookupSettings {

    private DirectorySearchType searchType;

    public DirectorySearchType getSearchType() {
        return searchType;
    }

    public void setSearchType(DirectorySearchType searchType) {
        this.searchType = searchType;
    }

}
