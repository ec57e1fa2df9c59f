/*
 * Holds the mode selected in the change-mode form, which the loader reads from the device and
 * writes back.
 */
package com.welvotor.phoenix.commands.changeMode;

import com.welvotor.phoenix.scheduling.ModeEnum;

public class CurrentModeHolder
{
	private ModeEnum currentMode;

	public ModeEnum getCurrentMode()
	{
		return currentMode;
	}
	public void setCurrentMode(ModeEnum currentMode)
	{
		this.currentMode = currentMode;
	}
}
