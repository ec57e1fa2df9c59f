/*
 * Call-logging modes: logging off, or logging to a file on a unit.
 */
package com.welvotor.ui.commands.toolsMenu.callLoggingOutput;

public enum CDRType {
	CDR_DEACTIVATED,
	CDR_FILE      ;
}
