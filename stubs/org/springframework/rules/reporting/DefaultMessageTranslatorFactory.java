// Stand-in for Spring Rich Client: DefaultMessageTranslatorFactory, makes DefaultMessageTranslators over the
// application's MessageSource (or the one set).
package org.springframework.rules.reporting;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class DefaultMessageTranslatorFactory implements MessageTranslatorFactory {

    private MessageSource messageSource;

    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    private MessageSource getMessageSource() {
        if (messageSource == null) {
            messageSource = ApplicationServicesLocator.services().getService(MessageSource.class);
        }
        return messageSource;
    }

    public MessageTranslator createTranslator(ObjectNameResolver resolver) {
        return new DefaultMessageTranslator(getMessageSource(), resolver);
    }

    public MessageTranslator createTranslator(ObjectNameResolver resolver, Locale locale) {
        return new DefaultMessageTranslator(getMessageSource(), resolver, locale);
    }
}
