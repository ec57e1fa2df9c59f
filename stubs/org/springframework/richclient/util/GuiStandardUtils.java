// Stand-in for Spring Rich Client: GuiStandardUtils, the standard look of dialog contents.
package org.springframework.richclient.util;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class GuiStandardUtils {

    /** Puts the standard empty border of dialog contents around the component. */
    public static JComponent attachDialogBorder(JComponent component) {
        component.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
        return component;
    }
}
