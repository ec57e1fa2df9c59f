/*
 * The three hunt modes that a hunt group's mode can take.
 */
package com.welvotor.model;

public enum HuntGroupMode {
	HUNTGROUP_HUNTMODE_NORMAL,
	HUNTGROUP_HUNTMODE_SEARCH_LOCAL_BOX_FIRST,
	HUNTGROUP_HUNTMODE_CIRCULAR
}
