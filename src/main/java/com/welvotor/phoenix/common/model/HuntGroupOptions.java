/*
 * Holds hunt group selection options for a form: lists of the active groups or of all numbered
 * groups, the groups the user picked, and two hunt group 80 flags. A disable rule ties the
 * enforce-rules flag to the allowed flag being false.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.model.DisableRulesProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HuntGroupOptions implements DisableRulesProvider 
{
	private List<HuntGroupEnum> selectedHuntGroups = new ArrayList<HuntGroupEnum>();
	
	public List<HuntGroupEnum> getAllHuntGroups()
	{
		// The list is recomputed from the enum's shared state on every call.
		return HuntGroupEnum.getActiveList();
	}

	public void setAllHuntGroupsUnfiltered( List<HuntGroupEnum> unused ){
		/* do nothing */
	}


	public List<HuntGroupEnum> getAllHuntGroupsUnfiltered(){
		// Copies into an ArrayList because the fixed-size list from Arrays.asList does not support
		// remove; dropping HG_NONE leaves the nine numbered groups.
		List<HuntGroupEnum> allHGs = new ArrayList<HuntGroupEnum>(Arrays.asList(HuntGroupEnum.values()));
		allHGs.remove(HuntGroupEnum.HG_NONE);
		return allHGs;
	}
	
	public List<HuntGroupEnum> getAllHuntGroupsWithCOLinesOrVoIP()
	{
		return HuntGroupEnum.getActiveList();
	}
	
	public List<HuntGroupEnum> getSelectedHuntGroups()
	{
		return selectedHuntGroups;
	}
	public void setSelectedHuntGroups(List<HuntGroupEnum> selectedHuntGroups)
	{
		this.selectedHuntGroups = selectedHuntGroups;
	}
	
	private boolean huntGroup80Allowed = false;
	
	public boolean isHuntGroup80Allowed()
	{
		return huntGroup80Allowed;
	}
	
	public void setHuntGroup80Allowed(boolean value)
	{
		huntGroup80Allowed = value;
	}
	
	private boolean hg80EnforceRules = false;
	
	public boolean isHg80EnforceRules()
	{
		return hg80EnforceRules;
	}
	
	public void setHg80EnforceRules(boolean value)
	{
		hg80EnforceRules = value;
	}
	
	private DisabledRule[] disabledRules = new DisabledRule[] {
		new DisabledRule("hg80EnforceRules", "huntGroup80Allowed", Boolean.FALSE),
		};

	public DisabledRule[] getDisableRules()
	{
		return disabledRules;
	}
}
