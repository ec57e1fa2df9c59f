// Stand-in for Spring Rich Client: TableLayoutBuilder, lays components out in a row of cells (GridBagLayout).
// A cell's attributes may give "colSpec=<width>" (a number with unit px or dlu) for the cell's minimum width.
package org.springframework.richclient.layout;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class TableLayoutBuilder implements LayoutBuilder {

    private final JPanel panel;

    private int column;

    public TableLayoutBuilder() {
        this(new JPanel());
    }

    public TableLayoutBuilder(JPanel panel) {
        this.panel = panel;
        panel.setLayout(new GridBagLayout());
    }

    public TableLayoutBuilder cell(JComponent component) {
        return cell(component, "");
    }

    public TableLayoutBuilder cell(JComponent component, String attributes) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = column++;
        // Every cell goes into grid row 0, so this stub lays components out in a single row,
        // unlike the library's TableLayoutBuilder, whose row() starts a new row of cells.
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, gbc.gridx > 0 ? 4 : 0, 0, 0);
        int width = parseColumnWidth(attributes, component);
        if (width > 0) {
            Dimension size = component.getPreferredSize();
            component.setPreferredSize(new Dimension(Math.max(size.width, width), size.height));
        }
        panel.add(component, gbc);
        return this;
    }

    private static int parseColumnWidth(String attributes, JComponent component) {
        if (attributes == null) {
            return 0;
        }
        for (String attribute : attributes.split("[;,\\s]+")) {
            if (attribute.startsWith("colSpec=")) {
                String spec = attribute.substring("colSpec=".length());
                if (spec.endsWith("dlu")) {
                    // a dialog unit is a quarter of the average character width
                    int charWidth = component.getFontMetrics(component.getFont()).charWidth('x');
                    return Integer.parseInt(spec.substring(0, spec.length() - 3)) * charWidth / 4;
                }
                if (spec.endsWith("px")) {
                    return Integer.parseInt(spec.substring(0, spec.length() - 2));
                }
            }
        }
        return 0;
    }

    public JPanel getPanel() {
        return panel;
    }
}
