/*
 * Holds three activation flags: owner enabled, mailbox enabled and announcement only. Setting the
 * owner flag clears the other two, whether it is set to true or false. Callers that want the
 * mailbox or announcement flags must therefore set them after setOwnerEnabled. clone builds a new
 * object from the three current fields.
 */
package com.welvotor.model;

public class ActivationType implements Cloneable {

	private boolean ownerEnabled;
	private boolean mailboxEnabled;
	private boolean announcementOnly;
	
	public ActivationType() {
		this(false,false,false);
	}
	
	public ActivationType(boolean ownerEnabled, boolean mailboxEnabled, boolean announcementOnly) {
		this.ownerEnabled = ownerEnabled;
		this.mailboxEnabled = mailboxEnabled;
		this.announcementOnly = announcementOnly;
	}

	public boolean isOwnerEnabled() {
		return ownerEnabled;
	}
	
	/**
	 * Example: starting from (false, true, true), setOwnerEnabled(true) leaves (true, false,
	 * false).
	 */
	public void setOwnerEnabled(boolean enabled) {
		this.ownerEnabled = enabled;
		
		setMailboxEnabled(false);
		setAnnouncementOnly(false);
	}
	
	public boolean isMailboxEnabled() {
		return mailboxEnabled;
	}
	
	public void setMailboxEnabled(boolean enabled) {
		this.mailboxEnabled = enabled;
	}
	
	public boolean isAnnouncementOnly() {
		return announcementOnly;
	}
	
	public void setAnnouncementOnly(boolean announcementOnly) {
		this.announcementOnly = announcementOnly;
	}

	@Override
	protected ActivationType clone() throws CloneNotSupportedException {
		return new ActivationType(ownerEnabled,mailboxEnabled,announcementOnly);
	}
}
