/*
 * Holds the shared setup for voicemail boxes attached to an extension. It supplies a fixed table
 * of DisabledRule entries, input filters keyed by the same voicemail.* property paths, and
 * starting caller options. Rules and filters are handed out through the DisableRulesProvider and
 * ComponentFilterProvider interfaces, while the mailbox data itself lives in AbstractVoicemail.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.callcascade.CallCascadeManager;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.PhoneNumberTextComponentFilter;
import com.welvotor.phoenix.lext.ActivationType;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.DisplayValueProvider;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractChildVoicemail extends AbstractVoicemail implements DisableRulesProvider, ComponentFilterProvider, DisplayValueProvider {
	protected static final MessageFormat LABEL = new MessageFormat("{0} {1}");
	
	/**
	 * Each entry names a property path, the path it depends on and a flag. The flag is false where
	 * the controlling path is voicemail.enabled or a notification toggle, and true where it is
	 * voicemail.announcementOnly. One path can appear in several entries: voicemail.emailAddresses
	 * has three controlling paths.
	 */
	private static DisabledRule[] disabledRules = new DisabledRule[] {
			new DisabledRule("voicemail.mailboxName", "voicemail.enabled", false), 
			new DisabledRule("voicemail.announcementOnly", "voicemail.enabled", false), 
			new DisabledRule("voicemail.callerOptions[mode1]", "voicemail.enabled", false), 
			new DisabledRule("voicemail.callerOptions[mode2]", "voicemail.enabled", false), 
			new DisabledRule("voicemail.enablePagerNotification", "voicemail.enabled", false), 
			new DisabledRule("voicemail.enablePhoneNotification", "voicemail.enabled", false), 
			new DisabledRule("voicemail.enableEmailNotification", "voicemail.enabled", false), 
			new DisabledRule("voicemail.emailAddresses", "voicemail.enabled", false), 
			new DisabledRule("voicemail.pagerMessage", "voicemail.enablePagerNotification", false), 
			new DisabledRule("voicemail.pagerNumber", "voicemail.enablePagerNotification", false), 
			new DisabledRule("voicemail.phoneNumber", "voicemail.enablePhoneNotification", false),
			new DisabledRule("voicemail.enablePhoneNotification", "voicemail.announcementOnly", true),
			new DisabledRule("voicemail.enablePagerNotification", "voicemail.announcementOnly", true),
			new DisabledRule("voicemail.enableEmailNotification", "voicemail.announcementOnly", true),
			new DisabledRule("voicemail.emailAddresses", "voicemail.enableEmailNotification", false), 
			new DisabledRule("voicemail.emailAddresses", "voicemail.announcementOnly", true), 
			new DisabledRule("voicemail.pagerMessage", "voicemail.announcementOnly", true), 
			new DisabledRule("voicemail.pagerNumber", "voicemail.announcementOnly", true), 
			new DisabledRule("voicemail.phoneNumber", "voicemail.announcementOnly", true),
			new DisabledRule("voicemail.messageLightExtensions.extensions", "voicemail.announcementOnly", true) };

	/**
	 * @param vmType
	 * @param activationType
	 */
	protected AbstractChildVoicemail(VmType vmType, ActivationType activationType) {
		super(vmType, activationType);
		// This runs after super(...), so the inherited callerOptions map already exists. Each new
		// child voicemail starts with mode1 and mode2 both holding the item CallCascadeManager
		// returns for key NOTHING.
		callerOptions.put("mode1", CallCascadeManager.getInstance().findItemForKey("NOTHING"));
		callerOptions.put("mode2", CallCascadeManager.getInstance().findItemForKey("NOTHING"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.welvotor.phoenix.model.DisableRulesProvider#getDisableRules()
	 */
	@Override
	public DisabledRule[] getDisableRules() {
		// Returns the one static array itself, so every instance shares it and a change to an
		// element is seen by all.
		return disabledRules;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider#
	 * getComponentFilters()
	 */
	@Override
	public Map<String, ComponentFilter> getComponentFilters() {
		// Builds a fresh map and fresh filter objects on each call. The mailbox name gets a
		// LimitedDigitTextComponentFilter built with 24. The phone number, pager number and pager
		// message each get their own PhoneNumberTextComponentFilter.
		Map<String, ComponentFilter> filters = new HashMap<>();
		
		filters.put("voicemail.mailboxName", new LimitedDigitTextComponentFilter(24));
		filters.put("voicemail.phoneNumber", new PhoneNumberTextComponentFilter());
		filters.put("voicemail.pagerNumber", new PhoneNumberTextComponentFilter());
		filters.put("voicemail.pagerMessage", new PhoneNumberTextComponentFilter());
		return filters;
	}
}
