/*
 * Lists the three values that DirectoryLookupSettings.searchType can hold, which the loader
 * converts through EnumDataAccessType.
 */
package com.welvotor.phoenix.commands.optionsMenu.directoryLookup;

public enum DirectorySearchType {
    DIR_SEARCH_LAST_NAME,
    DIR_SEARCH_FIRST_NAME,
    DIR_SEARCH_BOTH
}
