package com.welvotor.phoenix.voicemail.distribution;

import com.welvotor.phoenix.common.model.LightVoicemail;

import java.util.ArrayList;
import java.util.List;

/**
 * Domain object representing a list of voicemails.  
 */
public class VoicemailList {

	/**
	 * Static and shared across all instances; replacing it through any instance affects all of
	 * them.
	 */
	private static List<LightVoicemail> allVoicemails = new ArrayList<LightVoicemail>();
	private List<LightVoicemail> voicemails = new ArrayList<LightVoicemail>();

	/**
	 * Constructor.
	 */
	public VoicemailList() {
	}

	/**
	 * @return the allVoicemails
	 */
	public final List<LightVoicemail> getAllVoicemails() {
		return allVoicemails;
	}

	/**
	 * @return the voicemails
	 */
	public final List<LightVoicemail> getVoicemails() {
		return voicemails;
	}

	/**
	 * @param allVoicemails the allVoicemails to set
	 */
	public final void setAllVoicemails(final List<LightVoicemail> allVoicemails) {
		// Replaces the list for every VoicemailList, not just this one.
		VoicemailList.allVoicemails = allVoicemails;
	}

	/**
	 * @param voicemails the voicemails to set
	 */
	public final void setVoicemails(final List<LightVoicemail> voicemails) {
		this.voicemails = voicemails;
	}
}
