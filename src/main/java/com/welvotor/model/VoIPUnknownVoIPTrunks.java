/*
 * Holds the contact user and username for unknown VoIP trunks, each bound through the given
 * Context to a fixed path under /db/VoIP/sys/unknownVoIPTrunks, and exposes the username as the
 * dial-plan display name of type OTHER.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

/**
 * A VoIPUnknownVoIPTrunks is an object used to wrap information about an unknown VoIP Provider.
 *
 */
public class VoIPUnknownVoIPTrunks implements DialPlanNumber {
	private final ValueHolder<String> contactUser;
	private final ValueHolder<String> username;
	
	public VoIPUnknownVoIPTrunks(Context context) {
		contactUser = new LoadableString(context,"/db/VoIP/sys/unknownVoIPTrunks/contactUser");		
		username = new LoadableString(context,"/db/VoIP/sys/unknownVoIPTrunks/username");
	}
	
	public String getContactUser() {
		// Any exception from loading the value, not only a missing entry, becomes an empty string,
		// so callers never see a failure here.
		try {
			return contactUser.getValue();
		} catch (Exception ex) {
			return "";
		}
	}
	
	public void setContactUser(String contactUser) {
		this.contactUser.setValue(contactUser);
	}
	
	public String getUsername() {
		try {
			return username.getValue();
		} catch (Exception ex) {
			return "";
		}
	}
	
	public void setUsername(String username) {
		this.username.setValue(username);
	}
	
	public String getDisplayName() {
		return getUsername();
	}
	
	public DialPlanNumberType getDisplayNameType() {
		return DialPlanNumberType.OTHER;
	}
	
	
}
