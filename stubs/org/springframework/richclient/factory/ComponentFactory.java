// Stand-in for Spring Rich Client: ComponentFactory, makes Swing components labelled from the message source.
package org.springframework.richclient.factory;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.table.TableModel;

/**
 * This stub declares only part of the library's ComponentFactory, which also has methods such as
 * createTextArea and createTitleLabel.
 */
public interface ComponentFactory {

    JLabel createLabel(String labelKey);

    JLabel createLabel(String labelKey, Object[] arguments);

    JButton createButton(String labelKey);

    JCheckBox createCheckBox(String labelKey);

    JCheckBox createCheckBox(String[] labelKeys);

    JRadioButton createRadioButton(String labelKey);

    JRadioButton createRadioButton(String[] labelKeys);

    JToggleButton createToggleButton(String labelKey);

    JToggleButton createToggleButton(String[] labelKeys);

    JComboBox createComboBox();

    JComboBox createComboBox(Class enumType);

    JList createList();

    JTextField createTextField();

    JPasswordField createPasswordField();

    JPanel createPanel();

    JPanel createPanel(LayoutManager layoutManager);

    JScrollPane createScrollPane();

    JScrollPane createScrollPane(Component view);

    JScrollPane createScrollPane(Component view, int vsbPolicy, int hsbPolicy);

    JTabbedPane createTabbedPane();

    void addConfiguredTab(JTabbedPane tabbedPane, String titleKey, JComponent tabComponent);

    JTable createTable();

    JTable createTable(TableModel tableModel);

    JComponent createToolBar();
}
