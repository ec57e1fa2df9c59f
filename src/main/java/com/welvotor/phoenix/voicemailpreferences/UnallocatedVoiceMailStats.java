/*
 * Holds combined statistics for voicemail that has no allocated mailbox. The constructor fixes its
 * id, activation type, display name and label, and the setAdd methods then add totals into it. The
 * public setters for the fixed fields throw UnsupportedOperationException.
 */
package com.welvotor.phoenix.voicemailpreferences;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class UnallocatedVoiceMailStats extends VoiceMailStats {

	private static MessageSourceAccessor messageSource = (MessageSourceAccessor)ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);

	public UnallocatedVoiceMailStats() {
		// These calls go through super because this class's own overrides of these setters throw.
		super.setVoicemailID("");
		super.setActivationType(ExtensionActivationType.VMTYPE_INACTIVE);
		super.setDisplayName("N/A");
		
		// If the message or the message source is missing, the label is left unset and
		// construction still succeeds.
		try {
			super.setLabel(messageSource.getMessage("UnallocatedVoiceMailStats.label"));
		} catch (Exception e) {
		}

	}
		
	public void setActivationType(ExtensionActivationType activationType) {
		throw new UnsupportedOperationException();
	}

	public void setDisplayName(String displayName) {
		throw new UnsupportedOperationException();
	}

	public void setLabel(String label) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Adds to the running value. Calling it with 30 and then 20 leaves the greeting time 50 above
	 * where it started.
	 */
	public void setAddGreetingTime(int greetingTime) {
		int oldValue = getGreetingTime();
		setGreetingTime(oldValue + greetingTime);
	}

	public void setAddMessageNumTotal(int messageNumTotal) {
		int oldValue = getMessageNumTotal();
		setMessageNumTotal(oldValue + messageNumTotal);
	}

	public void setAddMessageTimeTotal(int messageTimeTotal) {
		int oldValue = getMessageTimeTotal();
		setMessageTimeTotal(oldValue + messageTimeTotal);
	}

	public boolean isEmpty() {
		return (getGreetingTime() == 0 && getMessageNumNew() == 0 && getMessageNumTotal() == 0 && getMessageTimeTotal() == 0); 
	}




}
