/*
 * When a PSTN box's options change to a value without "3WAY", it checks the options of every PSTN
 * box. If none of them has 3-way either, it writes "0" to Remote Ext same line connect. A failed
 * write is only logged.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Remote Ext Same Line Connect option is only valid if the PSTN has 3-way on it.
 */
public class PSTNOptionsChanged extends SideEffect {

	private static Log logger = LogFactory.getLog(PSTNOptionsChanged.class);
	
	private static final String THREE_WAY_OPTION = "3WAY";
	
	public String getDependantPath() {
		return "/db/PSTN/box/options";
	}

	public void onChange(Map<String, Integer> context, String value) {
		if(!value.contains(THREE_WAY_OPTION) && !isThreeWayOptionAvailable()){
			DataBunch bunch = new DataBunch();
			bunch.add(new DataEntry("/db/remoteExt/box/sameLineConnect", "0"), true);
			try {
				getDataManager().set(bunch);
			} catch (TSDataAccessException e) {
				logger.error("Failed to disable Remote Ext same line connect", e);
			}
		}
	}
	
	/**
	 * Returns true if any options entry contains "3WAY" as a substring. A failed read is logged
	 * and counts as false, so the setting is then cleared.
	 */
	private boolean isThreeWayOptionAvailable(){
		try{
			DataBunch bunch = new DataBunch();
			bunch.add(new DataEntry("/db/PSTN/box/options"), true);
			getDataManager().get(bunch);
			for(DataEntry entry : bunch.getEntries()){
				if(entry.getValue().contains(THREE_WAY_OPTION)){
					return true;
				}
			}
		}catch(TSDataAccessException e){
			logger.error("Failed to check if 3-way option is available", e);
		}
		return false;
	}
	
}
