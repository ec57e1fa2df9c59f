/*
 * Model behind the hunt group view: the hunt groups to show and the global overflow tone flag.
 */
package com.welvotor.phoenix.huntgroups;

import com.welvotor.phoenix.common.model.HuntGroupEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HuntGroupSettings {
	private List<HuntGroupEnum> huntGroups;
	private boolean overflowToneEnabled = false;
	
	public HuntGroupSettings(){
		// Copied into an ArrayList because a list from Arrays.asList is fixed-size and its remove
		// would throw. HG_NONE is then dropped.
		this.huntGroups = new ArrayList<HuntGroupEnum>( Arrays.asList( HuntGroupEnum.values()));
		this.huntGroups.remove( HuntGroupEnum.HG_NONE);
	}
	
	public List<HuntGroupEnum> getHuntGroups() {
		return huntGroups;
	}
	public void setHuntGroups(List<HuntGroupEnum> huntGroups) {		
		this.huntGroups = huntGroups;
	}

	public boolean isOverflowToneEnabled() {
		return overflowToneEnabled;
	}

	public void setOverflowToneEnabled(boolean overflowToneEnabled) {
		this.overflowToneEnabled = overflowToneEnabled;
	}
}
