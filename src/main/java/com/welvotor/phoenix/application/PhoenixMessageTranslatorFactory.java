/*
 * Spring-configured factory that builds a PhoenixMessageTranslator around the injected
 * MessageSource, so validation messages get type-argument formatting. setMessageSource must run
 * before either createTranslator call, or the translators receive a null source.
 */
package com.welvotor.phoenix.application;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.rules.reporting.MessageTranslator;
import org.springframework.rules.reporting.MessageTranslatorFactory;
import org.springframework.rules.reporting.ObjectNameResolver;

public class PhoenixMessageTranslatorFactory implements MessageTranslatorFactory{

	private MessageSource messageSource;

	/**
	 * Uses the translator's default locale; the overload below passes an explicit one.
	 */
	public MessageTranslator createTranslator(ObjectNameResolver objectNameResolver) {
		return new PhoenixMessageTranslator(messageSource,objectNameResolver);
	}

	public MessageTranslator createTranslator(ObjectNameResolver objectNameResolver, Locale locale) {
		return new PhoenixMessageTranslator(messageSource,objectNameResolver, locale);
	}
	
	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}

}
