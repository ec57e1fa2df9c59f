/*
 * Holds the global voicemail preference values that VoiceMailPreferencesForm binds. It supplies
 * one disable rule, so the blank message length choice is greyed out while blank removal is off.
 * The allowed lengths are a fixed public array that the form uses as its combo box entries.
 */
package com.welvotor.phoenix.voicemailpreferences;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.model.Milliseconds;
import com.welvotor.phoenix.model.DisableRulesProvider;

public class VoiceMailPreferences implements DisableRulesProvider {
	private boolean vmPulseMessageLight;

	private VoiceMailPlayOrder vmPlayOrder;

	private VoiceMailNotifyOption vmNotifyPager;

	private VoiceMailMaxLength vmMaxMessage;

	private boolean vmRemoveBlank;

	/**
	 * Chosen from VM_REMOVE_LENGTH_OPTIONS, and its field is editable only while vmRemoveBlank is
	 * true.
	 */
	private Milliseconds vmRemoveLength;

	private boolean vmPasswordDisabled;

	/**
	 * Nine choices from 1 to 5 seconds in half-second steps. These are the only entries the
	 * vmRemoveLength combo box offers.
	 */
	public static final Milliseconds[] VM_REMOVE_LENGTH_OPTIONS = { 
		new Milliseconds("SEC_1"), 
		new Milliseconds("SEC_1.5"), 
		new Milliseconds("SEC_2"), 
		new Milliseconds("SEC_2.5"), 
		new Milliseconds("SEC_3"), 
		new Milliseconds("SEC_3.5"), 
		new Milliseconds("SEC_4"), 
		new Milliseconds("SEC_4.5"),
		new Milliseconds("SEC_5") 
	};

	public boolean isVmPulseMessageLight() {
		return vmPulseMessageLight;
	}

	public void setVmPulseMessageLight(boolean vmPulseMessageLight) {
		this.vmPulseMessageLight = vmPulseMessageLight;
	}

	public VoiceMailPlayOrder getVmPlayOrder() {
		return vmPlayOrder;
	}

	public void setVmPlayOrder(VoiceMailPlayOrder vmPlayOrder) {
		this.vmPlayOrder = vmPlayOrder;
	}

	public VoiceMailNotifyOption getVmNotifyPager() {
		return vmNotifyPager;
	}

	public void setVmNotifyPager(VoiceMailNotifyOption vmNotifyPager) {
		this.vmNotifyPager = vmNotifyPager;
	}

	public VoiceMailMaxLength getVmMaxMessage() {
		return vmMaxMessage;
	}

	public void setVmMaxMessage(VoiceMailMaxLength vmMaxMessage) {
		this.vmMaxMessage = vmMaxMessage;
	}

	public Milliseconds getVmRemoveLength() {
		return vmRemoveLength;
	}

	public void setVmRemoveLength(Milliseconds vmRemoveLength) {
		this.vmRemoveLength = vmRemoveLength;
	}

	public boolean isVmRemoveBlank() {
		return vmRemoveBlank;
	}

	public void setVmRemoveBlank(boolean vmRemoveBlank) {
		this.vmRemoveBlank = vmRemoveBlank;
	}

	public boolean isVmPasswordDisabled() {
		return vmPasswordDisabled;
	}

	public void setVmPasswordDisabled(boolean vmPasswordDisabled) {
		this.vmPasswordDisabled = vmPasswordDisabled;
	}

	/**
	 * The length applies only when blank messages are removed, so its field is disabled whenever
	 * vmRemoveBlank is false.
	 */
	private static final DisabledRule[] disabledRules = new DisabledRule[] { 
		new DisabledRule("vmRemoveLength", "vmRemoveBlank", Boolean.FALSE) };

	public DisabledRule[] getDisableRules() {
		return disabledRules;
	}

}
