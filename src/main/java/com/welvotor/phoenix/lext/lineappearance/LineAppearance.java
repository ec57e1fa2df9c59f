/*
 * Holds the key layout of one extension's phone: its model and location, the box and extension it
 * belongs to, a display name and a list of per-key resources. The list starts with 64 unassigned
 * slots and can be replaced as a whole.
 */
package com.welvotor.phoenix.lext.lineappearance;

import com.welvotor.phoenix.lext.IPExtensionDetails;
import com.welvotor.phoenix.lext.PhoneModelEnum;

import java.util.ArrayList;
import java.util.List;

public class LineAppearance {

    private PhoneModelEnum phoneModel;
    private IPExtensionDetails.Location location;


    private int boxId;
    private int extId;
    
    private String displayName;
    
    private List<LineAppearanceResource> keyValues = new ArrayList<LineAppearanceResource>();
    private int numberOfModules;


    public LineAppearance(PhoneModelEnum phoneModel, IPExtensionDetails.Location location) {
        // start with every key slot unassigned
        for (int i = 0; i < 64; i++) {
            // Every slot starts as LA_NONE with its own name as the value, so callers can set keys
            // by index without growing the list.
            keyValues.add(new LineAppearanceResource(LaKey.LA_NONE, LaKey.LA_NONE.name()));
        }

        this.phoneModel = phoneModel;
        this.location = location;
    }


    public int getBoxId() {
        return boxId;
    }

    public int getExtId() {
        return extId;
    }

    public List<LineAppearanceResource> getKeyValues() {
        return keyValues;
    }

    public int getNumberOfModules() {
        return numberOfModules;
    }

    public PhoneModelEnum getPhoneModel() {
        return phoneModel;
    }

    public IPExtensionDetails.Location getLocation() {
        return location;
    }

    public void setBoxId(int boxId) {
        this.boxId = boxId;
    }

    public void setExtId(int extId) {
        this.extId = extId;
    }

    public void setKeyValues(List<LineAppearanceResource> keyValues) {
        // Stores the given list itself in place of the 64 default slots, so the size is whatever
        // the caller supplies.
        this.keyValues = keyValues;
    }

    public void setNumberOfModules(int numberOfModules) {
        this.numberOfModules = numberOfModules;
    }

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
