// Stand-in for Spring Rich Client: ValidationResults, the messages that a validation produced.
package org.springframework.binding.validation;

import java.util.Set;

import org.springframework.richclient.core.Severity;

public interface ValidationResults {

    boolean getHasErrors();

    boolean getHasWarnings();

    boolean getHasInfo();

    int getMessageCount();

    int getMessageCount(Severity severity);

    int getMessageCount(String propertyName);

    Set<ValidationMessage> getMessages();

    Set<ValidationMessage> getMessages(Severity severity);

    Set<ValidationMessage> getMessages(String propertyName);
}
