// Stand-in for Spring Rich Client: Message, a text with a severity that can show itself on a component.
package org.springframework.richclient.core;

import javax.swing.JComponent;

public interface Message {

    String getMessage();

    Severity getSeverity();

    /**
     * Shows the message on the component: as text on a label or text component, as tooltip otherwise.
     */
    void renderMessage(JComponent component);
}
