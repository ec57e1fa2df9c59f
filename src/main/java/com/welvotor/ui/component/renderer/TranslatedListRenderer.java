/*
 * Renders list items as localized text. getTextValue maps a null item to the nullKey message,
 * resolves MessageSourceResolvable items directly, and otherwise uses the item's string form as a
 * message code. The MessageSourceAccessor is fetched once from ApplicationServicesLocator when the
 * class is initialized.
 */
package com.welvotor.ui.component.renderer;

import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.list.TextValueListRenderer;

/**
 * This renderer will localize a list item
 * 
 *
 */
public class TranslatedListRenderer extends TextValueListRenderer {

	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	private final String nullKey;
	
	public TranslatedListRenderer() {
		this(null);
	}
		
	public TranslatedListRenderer(String nullKey) {
		this.nullKey = nullKey;
	}
	
	public String getNullKey() {
		return nullKey;
	}
	
	@Override
	protected String getTextValue(Object value) {
		try {
			if (value == null && nullKey != null) {
				return messageSource.getMessage(nullKey);
			} else if (value instanceof MessageSourceResolvable) {
				return messageSource.getMessage((MessageSourceResolvable)value);
			} else {
				return messageSource.getMessage(String.valueOf(value));
			}
		} catch (NoSuchMessageException e) {
			// When the message for a null item is missing, the key itself is shown: nullKey
			// "none.label" displays "none.label". With no nullKey the text is "null".
			if (value == null) {
				value = nullKey;
			}
			return String.valueOf(value);
		}
	}
	
}
