// Stand-in for Spring Rich Client: TextValueListRenderer, a list cell renderer that shows the text the subclass
// gives for each value.
package org.springframework.richclient.list;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class TextValueListRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setText(getTextValue(value));
        return this;
    }

    protected String getTextValue(Object value) {
        return value == null ? "" : value.toString();
    }
}
