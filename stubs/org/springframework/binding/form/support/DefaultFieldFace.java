// Stand-in for Spring Rich Client: DefaultFieldFace, the face of a field from its texts and icon.
package org.springframework.binding.form.support;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.springframework.binding.form.FieldFace;
import org.springframework.richclient.core.LabelInfo;

public class DefaultFieldFace implements FieldFace {

    private final String displayName;

    private final String caption;

    private final String description;

    private final String encodedLabel;

    private final Icon icon;

    /** The encoded label marks its mnemonic with '&'. */
    public DefaultFieldFace(String displayName, String caption, String description, String encodedLabel, Icon icon) {
        this.displayName = displayName;
        this.caption = caption;
        this.description = description;
        this.encodedLabel = encodedLabel;
        this.icon = icon;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }

    public LabelInfo getLabelInfo() {
        return LabelInfo.valueOf(encodedLabel != null ? encodedLabel : displayName);
    }

    public Icon getIcon() {
        return icon;
    }

    public void configure(JLabel label) {
        getLabelInfo().configureLabel(label);
        label.setToolTipText(caption);
        label.setIcon(icon);
    }

    public String toString() {
        return displayName;
    }
}
