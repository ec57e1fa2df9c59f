/*
 * Four audio level choices that the loader reads, writes and defaults.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.extensionsRegularAnalog;

public enum AudioLevel {
	LOUDER,
	DEF,
	QUIETER,
	QUIETEST;
}
