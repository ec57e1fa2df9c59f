/*
 * Turns check box list values into localized text. It uses a MessageSourceAccessor fetched once
 * from ApplicationServicesLocator when the class is initialized, so that service must be
 * registered before first use. A lookup that finds no message falls back to the value's string
 * form.
 */
package com.welvotor.ui.component.renderer;

import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

/**
 * This renderer will localize a list check box
 * 
 *
 */
public class TranslatedCheckBoxListRender extends TextValueCheckBoxListRenderer {

	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	private final String nullKey;
	
	public TranslatedCheckBoxListRender() {
		this(null);
	}
		
	public TranslatedCheckBoxListRender(String nullKey) {
		this.nullKey = nullKey;
	}
	
	@Override
	protected String getTextValue(Object value) {
		try {
			// Without a nullKey, a null value falls through to the last branch and is looked up
			// under the code "null".
			if (value == null && nullKey != null) {
				return messageSource.getMessage(nullKey);
			} else if (value instanceof MessageSourceResolvable) {
				return messageSource.getMessage((MessageSourceResolvable)value);
			} else {
				return messageSource.getMessage(String.valueOf(value));
			}
		} catch (NoSuchMessageException e) {
			return String.valueOf(value);
		}
	}

}
