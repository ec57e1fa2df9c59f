// Stand-in for Spring Rich Client: LayoutBuilder, something that lays components out on a panel.
package org.springframework.richclient.layout;

import javax.swing.JPanel;

public interface LayoutBuilder {

    JPanel getPanel();
}
