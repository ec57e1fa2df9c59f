// Stand-in for Spring Rich Client: ValidationMessage, a message about one property (or the whole object) with a severity.
package org.springframework.binding.validation;

import org.springframework.richclient.core.Message;

public interface ValidationMessage extends Message {

    /** The property the message is about; null or "" for the whole object. */
    String getProperty();
}
