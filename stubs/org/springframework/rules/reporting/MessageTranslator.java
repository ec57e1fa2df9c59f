// Stand-in for Spring Rich Client: MessageTranslator, turns a violated constraint into a message.
package org.springframework.rules.reporting;

import org.springframework.core.closure.Constraint;

public interface MessageTranslator {

    String getMessage(Constraint constraint);

    String getMessage(String objectName, Constraint constraint);

    String getMessage(String objectName, Object rejectedValue, Constraint constraint);

    String getMessage(String objectName, ValidationResults results);

    String getMessage(PropertyResults results);
}
