/*
 * Decides whether the licensed add-ons view command is available, building on the parent's
 * system-aware check.
 */
package com.welvotor.ui.commands;

import com.welvotor.data.CommunicationManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShowLicensedAddOnsViewCommand extends ShowSystemAwareViewCommand {

	private static final Log logger = LogFactory.getLog(ShowLicensedAddOnsViewCommand.class);
	
	
	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
	}
	
	
	@Override
	protected boolean determineCapabilities() {
		// Returns false only when the inherited check passes and the communication manager reports
		// a connection. An inherited false, or no connection, yields true.
		boolean retValue = true;
		
		if (super.determineCapabilities()) {
			if (getCommunicationManager().isConnected()) {
				retValue = false; 
			}
		}
		
		
		return retValue;
	}
	
	
	
	
}
