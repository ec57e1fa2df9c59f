// Stand-in for Spring Rich Client: DefaultButtonFactory, plain Swing buttons for commands.
package org.springframework.richclient.factory;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

public class DefaultButtonFactory implements ButtonFactory {

    public AbstractButton createButton() {
        return new JButton();
    }

    public AbstractButton createCheckBox() {
        return new JCheckBox();
    }

    public AbstractButton createToggleButton() {
        return new JToggleButton();
    }

    public AbstractButton createRadioButton() {
        return new JRadioButton();
    }
}
