/*
 * Directory search modes: by last name, by first name, or both.
 */
package com.welvotor.model;

public enum DirectorySearchType {
	DIR_SEARCH_LAST_NAME, DIR_SEARCH_FIRST_NAME, DIR_SEARCH_BOTH
}
