// Stand-in for Spring Rich Client: PopupMenuMouseListener, shows a popup menu on the platform's popup trigger.
package org.springframework.richclient.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public class PopupMenuMouseListener extends MouseAdapter {

    private final JPopupMenu popupMenu;

    /** A null menu shows nothing. */
    public PopupMenuMouseListener(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    public void mousePressed(MouseEvent e) {
        showIfTrigger(e);
    }

    public void mouseReleased(MouseEvent e) {
        showIfTrigger(e);
    }

    private void showIfTrigger(MouseEvent e) {
        if (popupMenu != null && e.isPopupTrigger()) {
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
