package com.welvotor.ui.commands;

import com.welvotor.data.CommunicationManager;
import com.welvotor.util.BuildTypeHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Licensed add-ons view, shown only when a box is connected and the build is not a Fortinet build.
 */
public class ShowLicensedAddOnsViewCommand extends ShowSystemAwareViewCommand
{
	private final static Log  logger = LogFactory.getLog(ShowLicensedAddOnsViewCommand.class);

	public void setCommunicationManager(CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
	}
	
	@Override
	protected boolean determineCapabilities(){
		// Both the inherited network/VoIP requirements and a live connection must hold before the
		// build type is checked.
		boolean retValue;
		// require the superclass functionality and that we have a connection to a box
		if(super.determineCapabilities() &&
				super.getCommunicationManager().isConnected()){
			// no add-ons for fortinet systems
			retValue = !BuildTypeHelper.isFortinetBuild();
		} else {
			retValue = false;
		}
		return retValue;
	}
}
