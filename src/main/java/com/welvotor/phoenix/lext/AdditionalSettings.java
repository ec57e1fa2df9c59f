/*
 * Holds one extension's extra settings on one box (direct line hunt group, hotline action, hunt
 * group permissions and five caller ID numbers) as a bean that the loader fills and saves and the
 * form binds by property name. The extension id, box id, phone model and location are fixed at
 * construction, and everything else is set afterwards through setters. It also supplies, through
 * DisableRulesProvider, one disable rule that ties the hotline call target to the hotline call
 * action.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.application.RuleComparator;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.CallActionHandler;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.model.HuntGroupOptions;
import com.welvotor.phoenix.model.DisableRulesProvider;

import java.util.ArrayList;
import java.util.List;

public class AdditionalSettings implements DisableRulesProvider {

	private final int boxId;
	/**
	 * Five slots, one per stored path callerId[0] to callerId[4]; the form binds slot 0 to
	 * provider SP_TS and slots 1 to 4 to SP_1 to SP_4. The elements stay null until the loader
	 * sets them.
	 */
	private VoIPNumberEntry[] callerIDNumbers = new VoIPNumberEntry[5];
	private final PhoneModelEnum phoneModel;
	private final IPExtensionDetails.Location location;
	/**
	 * While dlaEnabled is false the loader puts HG_9 here after reading, and it writes HG_NONE on
	 * save.
	 */
	private HuntGroupEnum directLineHG;
	private boolean dlaEnabled = false;
	private final int extId;
	private CallActionHandler hotlineAccess = new CallActionHandler();
	private HuntGroupOptions huntGroupOptions = new HuntGroupOptions();
	private List<HuntGroupEnum> selectedGroups = new ArrayList<HuntGroupEnum>();
	private boolean sameLineConnect = false;

	/**
	 * Static, so every instance returns this same list from getVoipNumberEntries; the loader hands
	 * it to its VoIP number sub-loader on each fetch.
	 */
	private static final List<VoIPNumberEntry> voipNumberEntries = new ArrayList<VoIPNumberEntry>(); 
	
	/**
	 * Package-private, so instances can only be created from within this package.
	 */
	AdditionalSettings(int boxId, int extId, PhoneModelEnum phoneModel, IPExtensionDetails.Location location) {
		super();
		this.boxId = boxId;
		this.extId = extId;
		this.phoneModel = phoneModel;
		this.location = location;
	}
	
	/**
	 * @return the boxId
	 */
	public final int getBoxId() {
		return boxId;
	}

	public VoIPNumberEntry[] getCallerIDNumbers() {
		return callerIDNumbers;
	}

	/**
	 * @return the phoneModel
	 */
	public PhoneModelEnum getPhoneModel() {
		return phoneModel;
	}

	/**
	 * @return the location
	 */
	public IPExtensionDetails.Location getLocation() {
		return location;
	}

	/**
	 * @return the directLineHG
	 */
	public HuntGroupEnum getDirectLineHG() {
		return directLineHG;
	}

	/**
	 * @return the extId
	 */
	public final int getExtId() {
		return extId;
	}

	/**
	 * @return the hotlineAccess
	 */
	public CallActionHandler getHotlineAccess() {
		return hotlineAccess;
	}

	/**
	 * @return the huntGroupOptions
	 */
	public HuntGroupOptions getHuntGroupOptions() {
		return huntGroupOptions;
	}

	/**
	 * @return the sameLineConnect
	 */
	public final boolean getSameLineConnect() {
		// Reads the same field as isSameLineConnect.
		return sameLineConnect;
	}

	/**
	 * @return the selectedGroups
	 */
	public List<HuntGroupEnum> getSelectedGroups() {
		return selectedGroups;
	}

	public List<VoIPNumberEntry> getVoipNumberEntries() {
		return voipNumberEntries;
	}

	/**
	 * @return the dlaEnabled
	 */
	public boolean isDlaEnabled() {
		return dlaEnabled;
	}

	/**
	 * @return the sameLineConnect
	 */
	public final boolean isSameLineConnect() {
		return sameLineConnect;
	}

	public void setCallerIDNumbers(VoIPNumberEntry[] callerIDNumber) {
		this.callerIDNumbers = callerIDNumber;
	}

	/**
	 * @param directLineHG
	 *            the directLineHG to set
	 */
	public void setDirectLineHG(HuntGroupEnum directLineHG) {
		this.directLineHG = directLineHG;
	}

	/**
	 * @param dlaEnabled
	 *            the dlaEnabled to set
	 */
	public void setDlaEnabled(boolean dlaEnabled) {
		this.dlaEnabled = dlaEnabled;
	}

	/**
	 * @param hotlineAccess
	 *            the hotlineAccess to set
	 */
	public void setHotlineAccess(CallActionHandler hotlineAccess) {
		this.hotlineAccess = hotlineAccess;
	}

	/**
	 * @param action
	 *            the call target to set on the hotlineAccess
	 */
	public void setHotlineAccess(String action) {
		// Changes the target on the existing handler instead of replacing it, so any code holding
		// that handler sees the new target.
		this.hotlineAccess.setCallTarget(action);
	}

	/**
	 * @param huntGroupOptions
	 *            the huntGroupOptions to set
	 */
	public void setHuntGroupOptions(HuntGroupOptions huntGroupOptions) {
		this.huntGroupOptions = huntGroupOptions;
	}

	/**
	 * @param sameLineConnect
	 *            the sameLineConnect to set
	 */
	public final void setSameLineConnect(boolean sameLineConnect) {
		this.sameLineConnect = sameLineConnect;
	}

	/**
	 * @param selectedGroups
	 *            the selectedGroups to set
	 */
	public void setSelectedGroups(List<HuntGroupEnum> selectedGroups) {
		this.selectedGroups = selectedGroups;
	}

	public void setSelectedGroups(String selectedGroups) {
	}

	/**
	 * A single rule that pairs the hotlineAccess.callTarget property with
	 * hotlineAccess.callAction. Its comparator accepts when the call action is null or has no
	 * target. The array is static, so every instance returns this same array.
	 */
	private static DisabledRule[] disabledRules = new DisabledRule[] {
			new DisabledRule("hotlineAccess.callTarget", "hotlineAccess.callAction", null, new RuleComparator() {
				@Override
				public boolean accept(Object value, Object fieldValue) {
					if (fieldValue == null) {
						return true;
					}
					return !((CallAction) fieldValue).hasTarget();
				};
			}) 
			};

	@Override
	public DisabledRule[] getDisableRules() {
		return disabledRules;
	}
}
