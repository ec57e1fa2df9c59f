// Stand-in for Spring Rich Client: DefaultValidationMessage, a validation message about a property.
package org.springframework.binding.validation.support;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.springframework.binding.validation.ValidationMessage;
import org.springframework.richclient.core.Severity;
import org.springframework.util.ObjectUtils;

public class DefaultValidationMessage implements ValidationMessage {

    private final String property;

    private final Severity severity;

    private final String message;

    public DefaultValidationMessage(String property, Severity severity, String message) {
        this.property = property;
        this.severity = severity;
        this.message = message;
    }

    public String getProperty() {
        return property;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }

    /** The text of a label or text component becomes the message; any other component gets it as tooltip. */
    public void renderMessage(JComponent component) {
        if (component instanceof JLabel) {
            ((JLabel) component).setText(message);
        } else if (component instanceof JTextComponent) {
            ((JTextComponent) component).setText(message);
        } else {
            component.setToolTipText(message);
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof DefaultValidationMessage)) {
            return false;
        }
        DefaultValidationMessage other = (DefaultValidationMessage) o;
        return ObjectUtils.nullSafeEquals(property, other.property) && severity == other.severity
                && ObjectUtils.nullSafeEquals(message, other.message);
    }

    public int hashCode() {
        return ObjectUtils.nullSafeHashCode(property) * 31 + ObjectUtils.nullSafeHashCode(message);
    }

    public String toString() {
        return "[" + severity + "] " + property + ": " + message;
    }
}
