/*
 * Holds the twelve prompted-callback settings, each in a ValueHolder bound to a path under
 * /db/callback/prompted, with getters and setters that delegate to that holder. Most settings are
 * flags or strings. The class of service and the hunt group access use dedicated holder types
 * whose values are a ClassOfServiceEntry and a List of HuntGroup. No Context is kept after
 * construction, so this class offers nothing beyond the stored values.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableClassOfService;
import com.welvotor.model.type.LoadableHuntGroupList;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

import java.util.List;

public class PromptedCallback {

    // Field active
    private final ValueHolder<Boolean> active;
    // Field allowCallbridge
    private final ValueHolder<Boolean> allowCallbridge;

    private final ValueHolder<ClassOfServiceEntry> classOfService;
    // Field hg80EnforceRules
    private final ValueHolder<Boolean> hg80EnforceRules;
    // Field huntGroupAccess repeating
    private final ValueHolder<List<HuntGroup>> huntGroupAccess;
    // Field label
    private final ValueHolder<String> label;
    // Field number
    private final ValueHolder<String> number;
    // Field password
    private final ValueHolder<String> password;
    // Field prefix
    private final ValueHolder<String> prefix;
    // Field useAnnouncement
    private final ValueHolder<Boolean> useAnnouncement;
    // Field usePassword
    private final ValueHolder<Boolean> usePassword;
    // Field usePrefix
    private final ValueHolder<Boolean> usePrefix;
    
    /**
     * Every holder gets the same Context, so all twelve settings resolve within whatever scope
     * that Context carries.
     */
    public PromptedCallback( Context context ) {
    	
    	this.active = new LoadableBoolean( context, "/db/callback/prompted/active");
    	this.allowCallbridge = new LoadableBoolean( context, "/db/callback/prompted/allowCallbridge");
    	// Unlike the other holders, this one also receives NO_COS_SELECTED, the same marker
    	// RemoteExt passes for its own class of service.
    	this.classOfService = new LoadableClassOfService( context, "/db/callback/prompted/classOfService", "NO_COS_SELECTED");
    	this.hg80EnforceRules = new LoadableBoolean( context, "/db/callback/prompted/hg80EnforceRules");
    	// This holder is list-valued: getHuntGroupAccess returns a List of HuntGroup, and
    	// setHuntGroupAccess hands the holder a whole list at once.
    	this.huntGroupAccess = new LoadableHuntGroupList( context, "/db/callback/prompted/huntGroupAccess");
    	this.label = new LoadableString( context, "/db/callback/prompted/label");
    	this.number = new LoadableString( context, "/db/callback/prompted/number");
    	// Kept as a plain string, like label and number; nothing in this class changes it on the
    	// way in or out.
    	this.password = new LoadableString( context, "/db/callback/prompted/password");
    	this.prefix = new LoadableString( context, "/db/callback/prompted/prefix");
    	this.useAnnouncement = new LoadableBoolean( context, "/db/callback/prompted/useAnnouncement");
    	this.usePassword = new LoadableBoolean( context, "/db/callback/prompted/usePassword");
    	this.usePrefix = new LoadableBoolean( context, "/db/callback/prompted/usePrefix");
    	
    }

	/**
	 * The Boolean getters return the holder's boxed value unchanged, so a caller that unboxes it
	 * must cope with whatever the holder gives.
	 */
	public Boolean getActive() {
		return active.getValue();
	}

	public void setActive(Boolean active) {
		this.active.setValue(active);	
		
	}

	public Boolean getAllowCallbridge() {
		return allowCallbridge.getValue();
	}

	public void setAllowCallbridge(Boolean allowCallbridge) {
		this.allowCallbridge.setValue(allowCallbridge);		
		
	}

	public Boolean getHg80EnforceRules() {
		return hg80EnforceRules.getValue();
	}

	public void setHg80EnforceRules(Boolean hg80EnforceRules) {
		this.hg80EnforceRules.setValue(hg80EnforceRules);
	}

	public List<HuntGroup> getHuntGroupAccess() {
		return huntGroupAccess.getValue();
	}

	public void setHuntGroupAccess(List<HuntGroup> huntGroupAccess) {
		this.huntGroupAccess.setValue(huntGroupAccess);
	}

	public String getLabel() {
		return label.getValue();
	}

	public void setLabel(String label) {
		this.label.setValue(label);
		
	}

	public String getNumber() {
		return number.getValue();
	}

	public void setNumber(String number) {
		this.number.setValue(number);
		
	}

	public String getPassword() {
		return password.getValue();
	}

	public void setPassword(String password) {
		this.password.setValue(password);
		
	}

	public String getPrefix() {
		return prefix.getValue();
	}

	public void setPrefix(String prefix) {
		this.prefix.setValue(prefix);
		
	}

	public Boolean getUseAnnouncement() {
		return useAnnouncement.getValue();
	}

	public void setUseAnnouncement(Boolean useAnnouncement) {
		this.useAnnouncement.setValue(useAnnouncement);
		
	}

	public Boolean getUsePassword() {
		return usePassword.getValue();
	}

	public void setUsePassword(Boolean usePassword) {
		this.usePassword.setValue(usePassword);
		
	}

	public Boolean getUsePrefix() {
		return usePrefix.getValue();
	}

	public void setUsePrefix(Boolean usePrefix) {
		this.usePrefix.setValue(usePrefix);
		
	}	    

	public ClassOfServiceEntry getClassOfService() {
		return classOfService.getValue();
	}

	public void setClassOfService(ClassOfServiceEntry classOfService) {
		this.classOfService.setValue(classOfService);
	}
}
