// Stand-in for Spring Rich Client: FieldFace, how a field shows itself (name, caption, label, icon).
package org.springframework.binding.form;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.springframework.richclient.core.LabelInfo;

public interface FieldFace {

    String getDisplayName();

    String getCaption();

    String getDescription();

    LabelInfo getLabelInfo();

    Icon getIcon();

    /** Puts the label text, mnemonic, tooltip and icon on the label. */
    void configure(JLabel label);
}
