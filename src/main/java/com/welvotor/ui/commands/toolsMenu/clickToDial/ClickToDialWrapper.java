/*
 * Adapts a LocalExt to the three Click to Dial table columns and to the targetActive property that
 * the table filters on.
 */
package com.welvotor.ui.commands.toolsMenu.clickToDial;

import com.welvotor.model.ExtensionType;
import com.welvotor.model.LocalExt;

/**
 * Wraps a local extension for display in the Click to Dial table.
 */
public class ClickToDialWrapper {
	private LocalExt ext;
    
	public ClickToDialWrapper(LocalExt ext) {
		this.ext = ext;
	}
    
    public String getDisplayName() {
        return ext.getDisplayName();
    }
    
    public String getSipPassword() {
    	// Regular extensions get a derived password: for an active box it is the MAC from index 6
    	// onward plus the display name, so MAC "001122AABBCC" with name "101" gives "AABBCC101".
    	// An inactive box gives "". All other types return the stored password.
    	if(ext.getPhoneModel().getPhoneType().getExtensionType() == ExtensionType.REGULAREXT) {
    		if(ext.getBox().isActive()) {
        		String unitMac = ext.getBox().getMacAddress();
        		return unitMac.substring(6) + ext.getDisplayName();
        	} else {
        		return "";
        	}
    	} else
    		return ext.getSipPassword();
    }
    
    public String getName() {
    	return ext.getFirstName() + " " + ext.getLastName();
    }
    
    public boolean isTargetActive() {
    	return ext.isTargetActive();
    }
}
