/*
 * Lists the three hunt modes a hunt group can be set to; HuntGroupEnum defaults to NORMAL.
 */
package com.welvotor.phoenix.common.model;

public enum HuntGroupMode 
{
	HUNTGROUP_HUNTMODE_NORMAL, HUNTGROUP_HUNTMODE_SEARCH_LOCAL_BOX_FIRST, HUNTGROUP_HUNTMODE_CIRCULAR
}
