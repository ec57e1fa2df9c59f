// Stand-in for Spring Rich Client: LabelInfo, a label text with its mnemonic parsed from '&'.
package org.springframework.richclient.core;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class LabelInfo {

    private final String text;

    private final int mnemonic;

    private final int mnemonicIndex;

    public LabelInfo(String text, int mnemonic, int mnemonicIndex) {
        this.text = text;
        this.mnemonic = mnemonic;
        this.mnemonicIndex = mnemonicIndex;
    }

    /**
     * Parses a label text: "&" marks the mnemonic character that follows it, "\&" is a literal '&'.
     * A trailing "&" or a second mnemonic marker is refused with IllegalArgumentException.
     */
    public static LabelInfo valueOf(String labelDescriptor) {
        if (labelDescriptor == null || labelDescriptor.length() == 0) {
            return new LabelInfo("", 0, -1);
        }
        StringBuilder text = new StringBuilder();
        int mnemonic = 0;
        int mnemonicIndex = -1;
        for (int i = 0; i < labelDescriptor.length(); i++) {
            char c = labelDescriptor.charAt(i);
            if (c == '\\' && i + 1 < labelDescriptor.length() && labelDescriptor.charAt(i + 1) == '&') {
                text.append('&');
                i++;
            } else if (c == '&') {
                if (i + 1 >= labelDescriptor.length()) {
                    throw new IllegalArgumentException("Mnemonic marker '&' at the end of label '" + labelDescriptor + "'");
                }
                char next = labelDescriptor.charAt(i + 1);
                if (mnemonicIndex != -1 || Character.isWhitespace(next)) {
                    throw new IllegalArgumentException("Bad mnemonic marker '&' in label '" + labelDescriptor + "'");
                }
                mnemonicIndex = text.length();
                mnemonic = Character.toUpperCase(next);
            } else {
                text.append(c);
            }
        }
        return new LabelInfo(text.toString(), mnemonic, mnemonicIndex);
    }

    public String getText() {
        return text;
    }

    public void configureLabel(JLabel label) {
        label.setText(text);
        if (mnemonicIndex >= 0) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    public void configureButton(AbstractButton button) {
        button.setText(text);
        if (mnemonicIndex >= 0) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    public void configureTab(JTabbedPane tabbedPane, int index) {
        tabbedPane.setTitleAt(index, text);
        if (mnemonicIndex >= 0) {
            tabbedPane.setMnemonicAt(index, mnemonic);
            tabbedPane.setDisplayedMnemonicIndexAt(index, mnemonicIndex);
        }
    }
}
