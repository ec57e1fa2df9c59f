package com.welvotor.phoenix.commands.optionsMenu.paOutput;

/**
 * This is the model for the PA output options. outputOption is null until it is loaded or
 * defaulted.
 */
public class PAOutputHolder
{
	private PAOutput outputOption;
	private boolean delayedPagingEnabled;

	/**
	 * @return Returns the outputOption.
	 */
	public PAOutput getOutputOption()
	{
		return outputOption;
	}

	/**
	 * @param outputOption The outputOption to set.
	 */
	public void setOutputOption(PAOutput outputOption)
	{
		this.outputOption = outputOption;
	}

	/**
	 * @return true if paging should be delayed
	 */
	public boolean isDelayedPagingEnabled()
	{
		return delayedPagingEnabled;
	}

	/**
	 * @param delayedPagingEnabled true if paging should be delayed
	 */
	public void setDelayedPagingEnabled(boolean delayedPagingEnabled)
	{
		this.delayedPagingEnabled = delayedPagingEnabled;
	}
}
