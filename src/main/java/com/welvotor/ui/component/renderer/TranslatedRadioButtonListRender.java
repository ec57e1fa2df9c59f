/*
 * Localizes radio button list labels with the same lookup as the other translated renderers, and
 * hands an optional maxWidth to the parent renderer. The message accessor is a static field
 * resolved from ApplicationServicesLocator when the class is initialized, so all instances share
 * it.
 */
package com.welvotor.ui.component.renderer;

import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

/**
 * This renderer will localize a list radio button
 * 
 *
 */
public class TranslatedRadioButtonListRender extends TextValueRadioButtonListRenderer {

	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	private final String nullKey;
	
	public TranslatedRadioButtonListRender() {
		this(null, null);
	}
		
	public TranslatedRadioButtonListRender(String nullKey) {
		this(nullKey, null);
	}
	
	public TranslatedRadioButtonListRender(Integer maxWidth) {
		this(null, maxWidth);
	}
	
	/**
	 * Every other constructor funnels here, passing null for whichever of nullKey or maxWidth it
	 * omits.
	 */
	public TranslatedRadioButtonListRender(String nullKey, Integer maxWidth) {
		super(maxWidth);
		this.nullKey = nullKey;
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
			// A missing message for a null value yields "null", not the nullKey.
			return String.valueOf(value);
		}
	}

}
