package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.model.DisplayValueProvider;

/**
 * The CallActionFactory class contains methods for parsing a CallAction from a
 * String representation, or from a DisplayValueProvider.
 */
public class CallActionFactory {
	/**
	 * Static flag shared by the whole application.
	 */
	private static boolean voipEnabled;
	
	/**
	 * @param voipOn the status for VoIP.
	 */
	public static void setVoipEnabled(boolean voipOn) {
		voipEnabled = voipOn;
	}
	
	/**
	 * @return the status for VoIP.
	 * @see #setVoipEnabled(boolean)
	 */
	public static boolean isVoipEnabled() {
		return voipEnabled;
	}
	
	/**
	 * 
	 * @param dvProvider
	 * 			the provider whose display value is to be parsed.
	 * 
	 * @return
	 * 			the CallAction represented by the DisplayValueProvider.
	 */
	public static CallAction parse(DisplayValueProvider dvProvider) {
		// A null provider means no action.
		if (null == dvProvider) {
			return CallAction.NOTHING;
		}
		// Announcement-only voicemail is checked before toString parsing, since its string would
		// otherwise parse as VM.
		if (dvProvider instanceof AbstractVoicemail && ((AbstractVoicemail) dvProvider).isAnnouncementOnly()) {
			return CallAction.ANN;
		}
		if (dvProvider instanceof LightVoicemail && ((LightVoicemail) dvProvider).isAnnouncementOnly()) {
			return CallAction.ANN;
		}
		
		return parse(dvProvider.toString());
	}
	
	/**
	 * 
	 * @param callTarget
	 * @return
	 * 		the CallAction represented by the String. If the String is <code>null</code> or empty, CallAction.NOTHING
	 * is returned.
	 * 
	 * @throws IllegalArgumentException
	 * 		when the String cannot be matched to a CallAction.
	 */
	public static CallAction parse(String callTarget) {
		
		// Null or empty targets mean NOTHING rather than an error.
		if (null == callTarget || callTarget.length() == 0) {
			return CallAction.NOTHING;
		}
		
		// Prefix checks run before the exact matches; any string starting with these prefixes is a
		// VM target.
		if(callTarget.startsWith("LVM")
				||callTarget.startsWith("GVM")
				||callTarget.startsWith("RVM"))
			return CallAction.VM;
		
		
		if(callTarget.startsWith("LEXT"))
			return CallAction.LEXT;
		
		if(callTarget.startsWith("REXT"))
			return CallAction.REXT;
		
		if (callTarget.equals("HUP")) {
			return CallAction.HUP;
		} else if (callTarget.startsWith("AA_POS")) {
			return CallAction.AA;
		} else if (callTarget.equals("NOTHING")) {
			return CallAction.NOTHING;
		} else if (callTarget.startsWith("RG_")) {
			return CallAction.RG;
		} else if (callTarget.startsWith("VOIPLOC_")) {
			return CallAction.VOIPLOC;
		} else if (callTarget.startsWith("QUEUE-EXT_")) {
			return CallAction.QUEUE_EXT;
		} else if (callTarget.equals("BUSY")) {
			return CallAction.BUSY;
		} else if (callTarget.startsWith("QUEUE-RG")) {
			return CallAction.QUEUE_RG;
		} else if (callTarget.equals("CW")) {
			return CallAction.CW;
		} else if (callTarget.equals("NAMEDIR")) {
			return CallAction.NAMEDIR;
		} 
		
		// Strings that match no rule throw an exception instead of defaulting.
		throw new IllegalArgumentException("Didn't recognise: " + callTarget);
	}
	
}
