/*
 * Holds system permission settings: an access code list and an activate flag loaded from
 * "/db/System/permissions" paths. It also gives a derived view of which local extensions require
 * an access code. That view is not stored here; it is read from and written to each active
 * LocalExt's requireAccessCode flag.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class Permissions {
	
	private final Context context;
	private final List<AccessCode> accessCode;
	
	private final ValueHolder<Boolean> activate;
	
	public Permissions(final Context context) {
		this.context = context;
		this.accessCode = ModelHelper.createList(context, "/db/System/permissions/accessCode", AccessCode.class);
		this.activate = new LoadableBoolean(context, "/db/System/permissions/activate");
	}

	public List<AccessCode> getAccessCode() {
		return accessCode;
	}
	
	public void setAccessCode(List<AccessCode> accessCode) {}
	
	/**
	 * Builds a fresh list on each call, holding only extensions that are active and flagged as
	 * requiring an access code.
	 */
	public List<LocalExt> getAccessCodeRequired() {
		List<LocalExt> selectedExts = new ArrayList<>();
		ConfigurationDb db = context.getDb();
		for(LocalExt ext : db.getAllLocalExts()) {
			if (ext.isTargetActive() && ext.getRequireAccessCode()) {
				selectedExts.add(ext);
			}
		}
		return selectedExts;
	}

	/**
	 * Only active extensions change: each is set to true if selectedExts contains it and false
	 * otherwise. Inactive extensions keep their flag, and matching uses LocalExt equality through
	 * contains.
	 */
	public void setAccessCodeRequired(List<LocalExt> selectedExts) {
        ConfigurationDb db = context.getDb();
        for(LocalExt ext : db.getAllLocalExts()) {
            if (ext.isTargetActive()) {
                ext.setRequireAccessCode(selectedExts.contains(ext));
            }
        }
	}
	
	public Boolean getActivate() {
		return activate.getValue();
	}
	
	public void setActivate(Boolean activate) {
		this.activate.setValue(activate);
	}
}
