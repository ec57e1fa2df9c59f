package com.welvotor.phoenix.commands.optionsMenu.internalCalls;

/**
 * This is the model for the internal calls options, with one flag bound by name to the form and
 * loader.
 */
public class InternalCallsSettings
{
	private boolean enableCascade;

	/**
	 * @return Returns the enableCascade.
	 */
	public boolean isEnableCascade()
	{
		return enableCascade;
	}

	/**
	 * @param enableCascade The enableCascade to set.
	 */
	public void setEnableCascade(boolean enableCascade)
	{
		this.enableCascade = enableCascade;
	}
}
