package com.welvotor.phoenix.model;

/**
 * Provides a String that is used only for displaying an object.
 */
public interface DisplayValueProvider
{
	/**
	 * The result is used for display only.
	 */
	public String getDisplayValue();
}
