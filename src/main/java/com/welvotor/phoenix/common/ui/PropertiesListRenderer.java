/*
 * Renders list values as localised text by using each value's toString as a message key, falls
 * back to that string when no message exists, and shows empty text for null.
 */
package com.welvotor.phoenix.common.ui;

import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.list.TextValueListRenderer;

public class PropertiesListRenderer extends TextValueListRenderer
{
    private static MessageSourceAccessor	messageSource;

    public PropertiesListRenderer() {
    }
    
    static {
	// Looked up once when the class loads, so the application services must be available before
	// the class is first used.
	messageSource = (MessageSourceAccessor)ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
    }
    @Override
    protected String getTextValue(Object value)
    {
	if (null == value)
	{
	    return "";
	}
	String key = value.toString();
	try {
	    return messageSource.getMessage(key);
	} catch (NoSuchMessageException e) {
	    return value.toString();
	}
    }
}
