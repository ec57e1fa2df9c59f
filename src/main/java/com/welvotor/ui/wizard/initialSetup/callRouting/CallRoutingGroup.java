package com.welvotor.ui.wizard.initialSetup.callRouting;

/**
 * <p>
 * List of call routing groups. PSTNs and VoIP numbers can be assigned to one
 * of these groups. Every member of a group gets the same call handling.
 * <p>
 * 
 */
public enum CallRoutingGroup
{

	/**
	 * GROUP1 is the group every entry lands in when the grouping page's "all" option is chosen.
	 */
	GROUP1,

	GROUP2

}
