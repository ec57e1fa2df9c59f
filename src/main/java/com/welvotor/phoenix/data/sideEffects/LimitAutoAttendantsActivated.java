/*
 * Keeps the number of active auto attendants within the allowance of the connected box. When an
 * active flag is set true, onChange finds the box id, reads the box's allowance and all active
 * flags, and writes false back at the changed entry if the count exceeds the allowance. The side
 * effect manager must be injected through the setter before a reset happens.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Limit the amount of auto attendants activated
 * 
 */
public class LimitAutoAttendantsActivated extends SideEffect<Boolean> {
	private static Log logger = LogFactory.getLog(LimitAutoAttendantsActivated.class);
	
	private SideEffectManager sideEffectManager;
	
	public LimitAutoAttendantsActivated() {
		super(DataAccessType.BOOLEAN);
	}

	public String getDependantPath() {
		return "/db/autoAttendant/active";
	}
	
	public void setSideEffectManager(SideEffectManager sideEffectManager) {
		this.sideEffectManager = sideEffectManager;
	}

	public void onChange(Map<String, Integer> context, Boolean value) {
		// Unboxing means a null value throws. A false value needs no check.
		if (value) {
			 
			try {
				//Count the number of existing auto attendants
				TSProperties properties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
				String boxString;
				
				//See if client or system
				if(getCommunicationManager().isSystem()){
					 // On a system the box id comes from connectedBox, otherwise from the proxy
					 // setting.
					 boxString = getDataManager().get("/db/System/connectedBox");
				} else {
					 boxString = getDataManager().get("/db/System/ipConfig/proxy");
				}
				
				// A value like UNIT_3 gives box 3. A value that is not numeric after the prefix is
				// removed throws NumberFormatException, which is not caught here.
				int boxId = Integer.parseInt(boxString.replace("UNIT_", ""));
				TSBox box = properties.getActiveBox(boxId);
				int maxCount = box.getAvailableAutoAttendants();
				int activeCount = 0;
				
				DataBunch bunch = new DataBunch(getDependantPath(), true);
				getDataManager().get(bunch);

				for (DataEntry check : bunch.getEntries()) {
					Boolean active = getValueFromString(check.getPath(), check.getValue());
					if (active) {
						activeCount++;
					}

				}

				// The test is strictly greater: with an allowance of 2, three true flags reset
				// this entry and two do not.
				if (activeCount > maxCount) {
					DataEntry reset = new DataEntry(getDependantPath());
					reset.setContext(context);
					reset.setValue(getStringFromValue(reset.getPath(),false));
					
					// Side effects are suspended so writing false does not re-enter this handler;
					// they are enabled again even if set throws.
					sideEffectManager.disableSideEffects();
					logger.info("Trying to enable to many auto attendants disabling: "+reset.getPath());
					try {
						getDataManager().set(reset);
					} finally {
						sideEffectManager.enableSideEffects();
					}
				}
			} catch (TSDataAccessException e) {
				logger.error("Failed to check if auto attendant is allowed",e);
			}

		}
	}

}
