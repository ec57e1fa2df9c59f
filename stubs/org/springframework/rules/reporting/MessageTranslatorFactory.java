// Stand-in for Spring Rich Client: MessageTranslatorFactory, makes message translators.
package org.springframework.rules.reporting;

import java.util.Locale;

public interface MessageTranslatorFactory {

    MessageTranslator createTranslator(ObjectNameResolver resolver);

    MessageTranslator createTranslator(ObjectNameResolver resolver, Locale locale);
}
