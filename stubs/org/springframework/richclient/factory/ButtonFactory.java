// Stand-in for Spring Rich Client: ButtonFactory, makes the plain buttons that commands configure.
package org.springframework.richclient.factory;

import javax.swing.AbstractButton;

public interface ButtonFactory {

    AbstractButton createButton();

    AbstractButton createCheckBox();

    AbstractButton createToggleButton();

    AbstractButton createRadioButton();
}
