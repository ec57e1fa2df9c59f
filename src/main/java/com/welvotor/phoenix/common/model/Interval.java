/*
 * Fixed time intervals whose display text is the localized message keyed by the constant name,
 * such as "MIN_15", with two preset subsets for pickers.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.model.DisplayValueProvider;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public enum Interval implements DisplayValueProvider 
{
	MIN_1, MIN_2, MIN_3, MIN_4, MIN_5, MIN_10, MIN_15, MIN_20, MIN_25, MIN_30, MIN_35, MIN_40, MIN_45, MIN_50, MIN_55, MIN_60;

	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	
	public String getDisplayValue()
	{
		return messageSource.getMessage(toString());
	}
	
	public static final Interval[] popIntervals()
	{
		// Each call returns a new array that callers may change: nine values from 2 to 30 minutes
		// here, and eight from 5 to 60 below.
		return new Interval[] { MIN_2, MIN_3, MIN_4, MIN_5, MIN_10, MIN_15, MIN_20, MIN_25, MIN_30 };
	}

	public static final Interval[] notificationIntervals()
	{
		return new Interval[] { MIN_5, MIN_10, MIN_15, MIN_20, MIN_30, MIN_40, MIN_50, MIN_60 };
	}
}
