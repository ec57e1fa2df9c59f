/*
 * Regions offered for country selection, with Region_None meaning no choice.
 */
package com.welvotor.ui.commands;

public enum Region {
	Region_None,
	Africa,
	Australia_Oceania,
	Central_America,
	Europe,
	Middle_East_and_North_Africa,
	North_America_and_Carribean,
	South_America;
}
