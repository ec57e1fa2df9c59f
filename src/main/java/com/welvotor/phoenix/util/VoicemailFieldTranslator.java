/*
 * Translates voicemail setting names into XPath expressions for one record under /db, using a
 * lookup table that is filled once when the class loads. translateField puts the record id in
 * front of the looked-up element path, and any name missing from the table raises a
 * RuntimeException instead of yielding a path.
 */
package com.welvotor.phoenix.util;

import java.util.HashMap;

public class VoicemailFieldTranslator implements FieldTranslator {
	/**
	 * Keys are matched as exact strings, bracketed mode suffixes included, and the table is
	 * written only in the static block.
	 */
	private static HashMap<String, String> FIELDS;
	static {
		FIELDS = new HashMap<String, String>();
		
		FIELDS.put("voicemail.notificationOptions.modes", "notifOptMsgNotifMode");
		FIELDS.put("voicemail.enablePagerNotification", "notifHasPager");
		FIELDS.put("voicemail.pagerNumber", "notifPagerNum");
		FIELDS.put("voicemail.notificationOptions.attempts", "notifOptNumTries");
		FIELDS.put("voicemail.mailBoxName", "label");
		
		FIELDS.put("voicemail.displayName", "displayName");
		FIELDS.put("voicemail.phoneNumber", "notifPhoneNum");
		FIELDS.put("voicemail.enablePhoneNotification", "notifHasPhoneNum");
		FIELDS.put("voicemail.pagerMessage", "notifPagerNumMess");  
		FIELDS.put("voicemail.enableEmailNotification", "notifEmailActive");
		FIELDS.put("voicemail.notificationOptions.huntGroup", "notifOptHuntGroup");
		FIELDS.put("voicemail.emailAddresses", "notifEmailAddresses");
		
		FIELDS.put("voicemail.notificationOptions.ringsBetween", "notifOptNumRings");
		FIELDS.put("voicemail.notificationOptions.interval", "notifOptInterval");
		FIELDS.put("voicemail.notificationOptions.settingsActions", "notifSettingsAction");
		FIELDS.put("voicemail.messageLightExtensions", "extToNotify");
		
		FIELDS.put("voicemail.enabled", "activationType");
		// A value may hold several steps with a 1-based XPath index, so the result reaches a
		// nested element.
		FIELDS.put("voicemail.callerOptions[mode1].callTarget", "pressZero[1]/action");
		FIELDS.put("voicemail.callerOptions[mode2].callTarget", "pressZero[2]/action");
	}
	
	private static String getDbField(String field) {
		if(FIELDS.containsKey(field)) {
			return FIELDS.get(field);
		}
		throw new RuntimeException("Couldn't find: " + field);
	}
	
	@Override
	public String translateField(String field, Object id) {
		StringBuilder xpathBuilder = new StringBuilder("/db/");
		
		xpathBuilder.append(id).append("/")
			.append(getDbField(field));
		
		return xpathBuilder.toString();
	}

}
