// Stand-in for Spring Rich Client: PropertyResults, a property's value that broke a constraint.
package org.springframework.rules.reporting;

import org.springframework.core.closure.Constraint;

public class PropertyResults implements ValidationResults {

    private final String propertyName;

    private final Object rejectedValue;

    private final Constraint violatedConstraint;

    public PropertyResults(String propertyName, Object rejectedValue, Constraint violatedConstraint) {
        this.propertyName = propertyName;
        this.rejectedValue = rejectedValue;
        this.violatedConstraint = violatedConstraint;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getRejectedValue() {
        return rejectedValue;
    }

    public Constraint getViolatedConstraint() {
        return violatedConstraint;
    }

    public int getViolatedCount() {
        return 1;
    }

    /** The message of the violation, from the translator. */
    public String buildMessage(MessageTranslator translator) {
        return translator.getMessage(this);
    }

    public String toString() {
        return propertyName + "=" + rejectedValue + " breaks " + violatedConstraint;
    }
}
