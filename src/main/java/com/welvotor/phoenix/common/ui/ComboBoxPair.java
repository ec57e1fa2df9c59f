/*
 * A panel that lays out a master and a detail combo box side by side, left to right, with
 * BoxLayout. Subclasses can reach both boxes through the protected getters.
 */
package com.welvotor.phoenix.common.ui;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ComboBoxPair extends JPanel {
    private static final long serialVersionUID = 2634514977332721792L;

    private final JComboBox master;
    private final JComboBox detail;

    public ComboBoxPair(JComboBox master, JComboBox detail) {
        this.master = master;
        this.detail = detail;

        BoxLayout layout = new BoxLayout(this, BoxLayout.X_AXIS);
        setLayout(layout);

        add(master);
        add(detail);
    }

    protected JComboBox getMaster() {
        return master;
    }

    protected JComboBox getDetail() {
        return detail;
    }

}
