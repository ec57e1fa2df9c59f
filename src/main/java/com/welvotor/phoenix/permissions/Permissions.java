/*
 * Holds the permission settings: an activate flag, the access code rows, and the selected and
 * available extensions. Its disable rule turns off selectedExtensions while activate is false.
 * AccessCode rows point their own disable rules at an "activate" property one level up. All lists
 * start empty and non-null, and the setters replace them by reference.
 */
package com.welvotor.phoenix.permissions;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.lext.Extension;
import com.welvotor.phoenix.model.DisableRulesProvider;

import java.util.ArrayList;
import java.util.List;

public class Permissions implements DisableRulesProvider {

	/**
	 * Starts false, so selectedExtensions is disabled until activation.
	 */
	private boolean activate = false;
	private List<AccessCode> accessCodes = new ArrayList<AccessCode>();
	private List<Extension> selectedExtensions = new ArrayList<Extension>();

	private List<Extension> allExtensions = new ArrayList<Extension>();
	
	public boolean isActivate() {
		return activate;
	}

	public void setActivate(boolean activate) {
		this.activate = activate;
	}

	public List<AccessCode> getAccessCodes() {
		return accessCodes;
	}

	public void setAccessCodes(List<AccessCode> accessCodes) {
		this.accessCodes = accessCodes;
	}

	public List<Extension> getSelectedExtensions() {
		return selectedExtensions;
	}

	public void setSelectedExtensions(List<Extension> selectedExtensions) {
		this.selectedExtensions = selectedExtensions;
	}

	public List<Extension> getAllExtensions() {
		return allExtensions;
	}

	public void setAllExtensions( List<Extension> allExtensions ) {
		this.allExtensions = allExtensions;
	}

	/**
	 * Package-private and returned as is, so callers share this array.
	 */
	DisabledRule[] disabledRules = new DisabledRule[] {
			new DisabledRule("selectedExtensions", "activate", Boolean.valueOf( false ) )
	};

	@Override
	public DisabledRule[] getDisableRules() {
		return disabledRules;
	}
}
