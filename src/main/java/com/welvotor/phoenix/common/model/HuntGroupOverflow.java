/*
 * Overflow targets for a hunt group: OVERFLOW_DISABLED plus one constant per numbered hunt group,
 * matched to HuntGroupEnum purely by constant name.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.model.DisplayValueProvider;

import java.util.ArrayList;
import java.util.List;

public enum HuntGroupOverflow implements DisplayValueProvider
{
	OVERFLOW_DISABLED,
	HG_9, HG_81, HG_82, HG_83, HG_84, HG_85, HG_86, HG_87, HG_88;

	public String getDisplayValue()
	{
		if (this == OVERFLOW_DISABLED)
			return super.toString();
		else
		{
			String enumString = this.toString();
			// Looks up the hunt group with the same name, so HG_83 shows exactly as
			// HuntGroupEnum.HG_83 does.
			return HuntGroupEnum.valueOf(enumString).getDisplayValue();
		}
	}

	public static List<HuntGroupOverflow> getActiveList(HuntGroupEnum exclude)
	{
		ArrayList<HuntGroupOverflow> activeList = new ArrayList<HuntGroupOverflow>();
		
		activeList.add(OVERFLOW_DISABLED);
		
		List<HuntGroupEnum> groups = HuntGroupEnum.getActiveList();
		for (HuntGroupEnum group : groups)
		{
			HuntGroupOverflow overflow;
			
			String groupString = group.toString();
			
			// Matching and conversion go by name, so exclude must be non-null, and an active group
			// name with no constant here makes valueOf throw IllegalArgumentException.
			if (!groupString.equals(exclude.toString()))
			{
				overflow = HuntGroupOverflow.valueOf(groupString);
				activeList.add(overflow);
			}
		}
		
		return activeList;
	}
}
