// Stand-in for Spring Rich Client: WindowUtils, window placement.
package org.springframework.richclient.util;

import java.awt.Component;
import java.awt.Window;

public class WindowUtils {

    /** Centres the window on the parent component, or on the screen when there is none. */
    public static void centerOnParent(Window window, Component parent) {
        window.setLocationRelativeTo(parent);
    }
}
