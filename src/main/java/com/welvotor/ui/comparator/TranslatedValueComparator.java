/*
 * Compares values by their translated text, looked up through the application's message source,
 * and falls back to the raw value as text when no message exists.
 */
package com.welvotor.ui.comparator;

import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class TranslatedValueComparator extends DisplayValueComparator<Object> {
    
    /**
     * Fetched once when the class loads and shared by every instance.
     */
    private static MessageSourceAccessor messageSource = (MessageSourceAccessor) 
            ApplicationServicesLocator.services().getService(MessageSourceAccessor.class); 
    
    private final String nullKey;
    
    public TranslatedValueComparator() {
        this(null);
    }
    
    public TranslatedValueComparator(String nullKey) {
        this.nullKey = nullKey;
    }

    @Override
    protected String convertToString(Object value) {
        try {
            if (value == null && nullKey != null) {
                return messageSource.getMessage(nullKey);
            } else if (value instanceof MessageSourceResolvable) {
                return messageSource.getMessage((MessageSourceResolvable) value);
            } else {
                // Other values, including null when no nullKey is set, use their string form as
                // the message key, so null is looked up as "null".
                return messageSource.getMessage(String.valueOf(value));
            }
        } catch (NoSuchMessageException e) {
            // When no message is found, null sorts by the nullKey text itself, or by "null" when
            // nullKey is unset.
            if (value == null)
                value = nullKey;
            return String.valueOf(value);
        }
    }

}
