/*
 * Spring-configured factory that returns a new PhoenixMessageTranslator on each request, all
 * sharing the one MessageSource injected through setMessageSource.
 */
package com.welvotor.ui.support;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.rules.reporting.MessageTranslator;
import org.springframework.rules.reporting.MessageTranslatorFactory;
import org.springframework.rules.reporting.ObjectNameResolver;

public class PhoenixMessageTranslatorFactory implements MessageTranslatorFactory{

	/**
	 * Must be set before either createTranslator call, or translators are built with a null
	 * message source.
	 */
	private MessageSource messageSource;
	
	/** (non-Javadoc)
	 * @see org.springframework.rules.reporting.MessageTranslatorFactory#createTranslator(org.springframework.rules.reporting.ObjectNameResolver)
	 */
	public MessageTranslator createTranslator(ObjectNameResolver objectNameResolver) {
		return new PhoenixMessageTranslator(messageSource, objectNameResolver);
	}

	/** (non-Javadoc)
	 * @see org.springframework.rules.reporting.MessageTranslatorFactory#createTranslator(org.springframework.rules.reporting.ObjectNameResolver, java.util.Locale)
	 */
	public MessageTranslator createTranslator(ObjectNameResolver objectNameResolver, Locale locale) {
		// Same as the other overload, but fixes the translator's locale instead of leaving it to
		// the default.
		return new PhoenixMessageTranslator(messageSource, objectNameResolver, locale);
	}
	
	/**
	 * @param messageSource The messageSource to set.
	 */
	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}
}
