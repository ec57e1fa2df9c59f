/*
 * Models one extension, identified by box and extension numbers, and publishes name and enabled
 * changes as property-change events. Activation and enabled state live in the attached
 * AbstractChildVoicemail. The protected voicemail field must therefore be set before
 * getActivationType, isEnabled, getEnabled or setEnabled are called, or they throw
 * NullPointerException. The id field doubles as the display name, which is pushed to the voicemail
 * and combined with the first and last names for display.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.administration.AdminLanguages;
import com.welvotor.phoenix.lext.ActivationType;
import com.welvotor.phoenix.model.DisplayValueProvider;

import java.text.MessageFormat;

import org.springframework.binding.value.support.AbstractPropertyChangePublisher;

public abstract class AbstractExtension extends AbstractPropertyChangePublisher implements DisplayValueProvider, DelayedLoadable {
	private static final String PROMPT_DEF = "PROMPT_DEF";
	private int boxId, extId;
	protected String id;
	
	protected AbstractChildVoicemail voicemail;

	private AdminLanguages adminLanguages = new AdminLanguages();
	
	private CallHandlingOptions callHandlingOptions = new CallHandlingOptions();

	private String firstName;
	
	// Indicates whether the extension has been fully loaded.
	private boolean fullyLoaded = false;
	
	private String lastName;
	private static final MessageFormat DISPLAY_VALUE = new MessageFormat("{0} - {1} {2}");
	
	/**
	 * Starts as the PROMPT_DEF constant until a language is set.
	 */
	private String systemPromptLanguage = PROMPT_DEF;
	
	protected AbstractExtension(int boxId, int extId) {
		this.boxId = boxId;
		this.extId = extId;
	}

	
	public final ActivationType getActivationType() {
		return voicemail.getActivationType();
	}

	/**
	 * @return the adminLanguages
	 */
	public final AdminLanguages getAdminLanguages() {
		return adminLanguages;
	}

	/**
	 * @param boxId the boxId to set
	 */
	public void setBoxId(int boxId) {
		this.boxId = boxId;
	}
	
	/**
	 * @return the boxId
	 */
	public final int getBoxId() {
		return boxId;
	}

	/**
	 * @param extId the extId to set
	 */
	public void setExtId(int extId) {
		this.extId = extId;
	}
	
	/**
	 * @return the extId
	 */
	public final int getExtId() {
		return extId;
	}
	
	/**
	 * @return the callHandlingOptions
	 */
	public final CallHandlingOptions getCallHandlingOptions() {
		// Refreshed on every fetch with the extension number, then the box number: extId 12 and
		// boxId 3 give {12, 3}. Changes made through setExtId or setBoxId therefore reach the
		// options on the next call.
		Object[] args = new Object[] {getExtId(), getBoxId()};
		callHandlingOptions.setFormatArgs(args);
		
		return callHandlingOptions;
	}

	/**
	 * @return the context
	 */
	public final String getContext() {
		return toString();
	}

	/**
	 * @return the displayName
	 */
	public final String getDisplayName() {
		// The id field serves as the display name; setId and setDisplayName both write it.
		return id;
	}

	/* (non-Javadoc)
	 * @see com.welvotor.phoenix.model.DisplayValueProvider#getDisplayValue()
	 */
	@Override
	public final String getDisplayValue() {
		// With id 101, first Ann and last Lee the result is "101 - Ann Lee". With only Lee, that
		// name moves into the first-name slot and the trailing blank of "101 - Lee " is trimmed.
		// With neither name the bare id is returned, and a null id then gives an empty string.
		String displayName = getDisplayName();
		String displayValue;
		
		if (null != firstName && firstName.length() != 0) {
			if (null != lastName && lastName.length() != 0) {
				displayValue = DISPLAY_VALUE.format(new Object[] { displayName, firstName, lastName });
			} else {
				displayValue = DISPLAY_VALUE.format(new Object[] { displayName, firstName, "" });
			}
		} else if (null != lastName && lastName.length() != 0) {
			displayValue = DISPLAY_VALUE.format(new Object[] { displayName, lastName, "" });
		} else {
			displayValue = displayName;
		}

		if (displayValue == null) return "";
		return displayValue.trim();
	}
	
	/**
	 * @return the enabled
	 */
	public final boolean getEnabled() {
		return isEnabled();
	}

	/**
	 * @return the firstName
	 */
	public final String getFirstName() {
		return firstName;
	}

	/**
	 * @return the id
	 */
	public final String getId() {
		return id;
	}

	/**
	 * @return the lastName
	 */
	public final String getLastName() {
		return lastName;
	}

	/**
	 * @return the systemPromptLanguage
	 */
	public final String getSystemPromptLanguage() {
		return systemPromptLanguage;
	}


	/**
	 * @return the voicemail
	 */
	public final AbstractChildVoicemail getVoicemail() {
		return voicemail;
	}

	public final boolean isEnabled() {
		// Reads the owner-enabled bit of the voicemail's activation type, not its
		// voicemail-enabled bit.
		return getActivationType().isOwnerEnabled();
	}

	/* (non-Javadoc)
	 * @see com.welvotor.phoenix.model.DelayedLoadable#isFullyLoaded()
	 */
	@Override
	public final boolean isFullyLoaded() {
		return fullyLoaded;
	}
	
	public final void setAdminLanguages(AdminLanguages adminLanguages) {
		this.adminLanguages = adminLanguages;
	}

	
	/**
	 * @param callHandlingOptions the callHandlingOptions to set
	 */
	public final void setCallHandlingOptions(
			CallHandlingOptions callHandlingOptions) {
		this.callHandlingOptions = callHandlingOptions;
	}
	
	
	public final void setDisplayName(String displayName) {
		// Unlike setId, this also copies the name to any attached voicemail and fires a
		// displayName event carrying the previous id.
		String oldDisplayName = id;
		id = displayName;
		
		if (getVoicemail() != null) getVoicemail().setDisplayName(displayName);
		
		firePropertyChange("displayName", oldDisplayName, displayName);
	}

	public final void setEnabled(boolean enabled) {
		// The old value is read first so the event carries it. getActivationType returns the
		// voicemail's own ActivationType, so the next line sets its owner bit and
		// voicemail.setEnabled sets its voicemail-enabled bit to the same value.
		boolean oldEnabled = getActivationType().isOwnerEnabled();
		getActivationType().setOwnerEnabled(enabled);
		voicemail.setEnabled(enabled);
		
		firePropertyChange("enabled", oldEnabled, enabled);
	}
	
	/**
	 * @param firstName
	 *            the firstName to set
	 */
	public final void setFirstName(String firstName) {
		String oldFirstName = this.firstName;
		this.firstName = firstName;
		
		firePropertyChange("firstName", oldFirstName, firstName);
	}
	
	@Override
	public final void setFullyLoaded(boolean fullyLoaded) {
		this.fullyLoaded = fullyLoaded;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public final void setId(String id) {
		this.id = id;
	}

	/**
	 * @param lastName
	 *            the lastName to set
	 */
	public final void setLastName(String lastName) {
		String oldLastName = this.lastName;
		this.lastName = lastName;
		
		firePropertyChange("lastName", oldLastName, lastName);
	}

	/**
	 * @param systemPromptLanguage the systemPromptLanguage to set
	 */
	public final void setSystemPromptLanguage(String systemPromptLanguage) {
		this.systemPromptLanguage = systemPromptLanguage;
	}
	
	/**
	 * Utility function, sets the voicemail mailbox name to the first and last name.
	 */
	public void setDefaultMailboxName() {
		// Nulls become empty strings and the joined name is trimmed: first Ann with a null last
		// name gives "Ann", and two nulls give "". Nothing happens when no voicemail is attached.
		String first = getFirstName() == null ? "" : getFirstName();
		String last = getLastName() == null ? "" : getLastName();
		String vmLabel = (first + " " + last).trim();
		if (getVoicemail() != null) getVoicemail().setMailboxName(vmLabel);
	}
}
