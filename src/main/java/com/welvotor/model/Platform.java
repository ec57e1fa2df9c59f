/*
 * Gives typed access to nine platform settings, each held in a ValueHolder bound at construction
 * to its own path under /db/platform. Every getter and setter just delegates to that holder's
 * getValue or setValue, using a LoadableInteger, LoadableString or LoadableBoolean holder to match
 * the type. Alongside these stored settings, isVoIPEnabled works out a flag from the boxes in the
 * configuration database that the shared Context exposes.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class Platform {

	/**
	 * Kept after construction only so isVoIPEnabled can reach the configuration database; the
	 * setting holders get the context directly in the constructor.
	 */
	private final Context context;
	// Field - connectionBoxID
	private final ValueHolder<Integer> connectionBoxID;
	// Field - connectionMAC
	private final ValueHolder<String> connectionMAC;
	// Field - isDefaultedConfig
	private final ValueHolder<Boolean> isDefaultedConfig;
	// Field - isMixedNetworkCommand
	private final ValueHolder<Boolean> isMixedNetworkCommand;
	// Field - promptsManifest
	private final ValueHolder<String> promptsManifest;
	// Field - currentAlternateDNS
	private final ValueHolder<String> currentAlternateDNS;
	// Field - currentDefaultGateway
	private final ValueHolder<String> currentDefaultGateway;
	// Field - currentPreferredDNS
	private final ValueHolder<String> currentPreferredDNS;
	// Field - currentSubnetMask
	private final ValueHolder<String> currentSubnetMask;
	
	public Platform(final Context context) {
		this.context = context;

		// Each path is fixed and belongs to one setting, so the getter and setter pair for a field
		// always works through the holder built here.
		this.connectionBoxID = new LoadableInteger(context, "/db/platform/connectionBoxID");
		this.connectionMAC = new LoadableString(context, "/db/platform/connectionMAC");
		this.isDefaultedConfig = new LoadableBoolean(context, "/db/platform/isDefaultedConfig");
		this.isMixedNetworkCommand = new LoadableBoolean(context, "/db/platform/isMixedNetworkCommand");
		this.promptsManifest = new LoadableString(context, "/db/platform/promptsManifest");
		this.currentAlternateDNS = new LoadableString(context, "/db/platform/currentAlternateDNS");
		this.currentDefaultGateway = new LoadableString(context, "/db/platform/currentDefaultGateway");
		this.currentPreferredDNS = new LoadableString(context, "/db/platform/currentPreferredDNS");
		this.currentSubnetMask = new LoadableString(context, "/db/platform/currentSubnetMask");
		
	}

	public Integer getConnectionBoxID() {
		return connectionBoxID.getValue();
	}

	public void setConnectionBoxID(Integer connectionBoxID) {
		this.connectionBoxID.setValue(connectionBoxID);
		
	}

	public String getConnectionMAC() {
		return connectionMAC.getValue();
	}

	public void setConnectionMAC(String connectionMAC) {
		this.connectionMAC.setValue(connectionMAC);		
	}

	public String getCurrentAlternateDNS() {
		return currentAlternateDNS.getValue();
	}

	public void setCurrentAlternateDNS(String currentalternateDNS) {
		this.currentAlternateDNS.setValue(currentalternateDNS);		
		
	}
	
	public String getCurrentDefaultGateway() {
		return currentDefaultGateway.getValue();
	}

	public void setCurrentDefaultGateway(String currentdefaultGateway) {
		this.currentDefaultGateway.setValue(currentdefaultGateway);		
		
	}
	
	public String getCurrentPreferredDNS() {
		return currentPreferredDNS.getValue();
	}

	public void setCurrentPreferredDNS(String currentpreferredDNS) {
		this.currentPreferredDNS.setValue(currentpreferredDNS);		
		
	}
	
	public String getCurrentSubnetMask() {
		return currentSubnetMask.getValue();
	}

	public void setCurrentSubnetMask(String currentsubnetMask) {
		this.currentSubnetMask.setValue(currentsubnetMask);		
		
	}

	public Boolean getIsDefaultedConfig() {
		return isDefaultedConfig.getValue();
	}

	public void setIsDefaultedConfig(Boolean isDefaultedConfig) {
		this.isDefaultedConfig.setValue(isDefaultedConfig);	
		
	}

	public Boolean getIsMixedNetworkCommand() {
		return isMixedNetworkCommand.getValue();
	}

	public void setIsMixedNetworkCommand(Boolean isMixedNetworkCommand) {
		this.isMixedNetworkCommand.setValue(isMixedNetworkCommand);		
		
	}

	public String getPromptsManifest() {
		return promptsManifest.getValue();
	}

	public void setPromptsManifest(String promptsManifest) {
		this.promptsManifest.setValue(promptsManifest);		
		
	}
	
	public boolean isVoIPEnabled() {
		
		// Starts false, so a database with no boxes, or with no matching box, reports VoIP as
		// disabled.
		boolean voipEnabled = false;
		
		// Scans boxes in database order and stops at the first that is both active and
		// VoIP-enabled. For example, boxes [inactive with VoIP, active without VoIP] give false,
		// while an active VoIP box anywhere in the list gives true.
		for ( Box box : context.getDb().getBox() ) {
			if ( box.isActive() && box.isVoIPEnabled() ) {
				voipEnabled = true;
				break;
			}
		}
		
		return voipEnabled;
	}
}
