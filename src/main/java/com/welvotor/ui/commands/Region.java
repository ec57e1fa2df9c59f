package com.welvotor.ui.commands;

// This is actually a continent-based segmentation.

public enum Region {
	/**
	 * This is the unselected value, and RegionFilter hides it from the region list.
	 */
	Region_None,
	Africa,
	Asean, // Southeast Asia
	Australia_Oceania,
	Central_America,
	Europe,
	IsraelAsARegion,
	Middle_East_and_North_Africa,
	North_America_and_Carribean,
	South_America,

}
