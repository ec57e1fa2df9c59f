/*
 * Fixed set of audio output choices offered in a combo box.
 */
package com.welvotor.phoenix.commands.optionsMenu.paOutput;

public enum PAOutput
{
	PLAY_PA_ANNOUNCEMENT, PLAY_VM_SCREENING, PLAY_DEMO_WITH_ROUTER, PLAY_STATIC_VOIP_DEMO;
}
