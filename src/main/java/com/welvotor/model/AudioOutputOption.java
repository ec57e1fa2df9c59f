/*
 * Lists the four audio outputs: PA announcement, voicemail screening, router demo and static VoIP
 * demo.
 */
package com.welvotor.model;

public enum AudioOutputOption {
	PLAY_PA_ANNOUNCEMENT,
	PLAY_VM_SCREENING,
	PLAY_DEMO_WITH_ROUTER,
	PLAY_STATIC_VOIP_DEMO
}
