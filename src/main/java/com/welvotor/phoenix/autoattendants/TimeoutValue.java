/*
 * Fixed timeout choices for an attendant, stored through the loader's enum access type. Display
 * text is looked up in the message source using the constant's name, such as SEC_15, as the key.
 */
package com.welvotor.phoenix.autoattendants;

import com.welvotor.phoenix.model.DisplayValueProvider;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public enum TimeoutValue implements DisplayValueProvider {
	SEC_0, SEC_1, SEC_2, SEC_3, SEC_4, SEC_5, SEC_6, SEC_7, SEC_8, SEC_9, SEC_10, SEC_15, SEC_20, SEC_25, SEC_30;
	
	private static MessageSourceAccessor messageSource;
	
	static {
		// The message source is looked up once, when the enum class initializes, so application
		// services must already be available at that point.
		messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	}
	
	@Override
	public String getDisplayValue() {
		
		return messageSource.getMessage(toString());
		
	}
	
}
