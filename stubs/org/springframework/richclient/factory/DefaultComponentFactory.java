// Stand-in for Spring Rich Client: DefaultComponentFactory, Swing components labelled from the message source
// ("&" in a message marks the mnemonic, "\&" is a plain '&'; a code without message is its own text).
package org.springframework.richclient.factory;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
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
import javax.swing.JToolBar;
import javax.swing.table.TableModel;

import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.core.LabelInfo;

public class DefaultComponentFactory implements ComponentFactory {

    private MessageSourceAccessor messages;

    private ButtonFactory buttonFactory;

    protected MessageSourceAccessor getMessages() {
        if (messages == null) {
            messages = ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
        }
        return messages;
    }

    public void setMessageSourceAccessor(MessageSourceAccessor messages) {
        this.messages = messages;
    }

    protected ButtonFactory getButtonFactory() {
        if (buttonFactory == null) {
            buttonFactory = ApplicationServicesLocator.services().getService(ButtonFactory.class);
        }
        return buttonFactory;
    }

    public void setButtonFactory(ButtonFactory buttonFactory) {
        this.buttonFactory = buttonFactory;
    }

    protected String getMessage(String code, Object[] args) {
        if (code == null) {
            return "";
        }
        return getMessages().getMessage(code, args, code);
    }

    /** The first of the codes that has a message; the first code itself when none has. */
    protected String getMessage(String[] codes) {
        if (codes == null || codes.length == 0) {
            return "";
        }
        return getMessages().getMessage(new DefaultMessageSourceResolvable(codes, codes[0]));
    }

    /** Throws IllegalArgumentException when the message holds a misplaced '&'. */
    protected LabelInfo getLabelInfo(String labelKey) {
        return LabelInfo.valueOf(getMessage(labelKey, null));
    }

    public JLabel createLabel(String labelKey) {
        JLabel label = new JLabel();
        getLabelInfo(labelKey).configureLabel(label);
        return label;
    }

    public JLabel createLabel(String labelKey, Object[] arguments) {
        JLabel label = new JLabel();
        LabelInfo.valueOf(getMessage(labelKey, arguments)).configureLabel(label);
        return label;
    }

    public JButton createButton(String labelKey) {
        JButton button = new JButton();
        getLabelInfo(labelKey).configureButton(button);
        return button;
    }

    public JCheckBox createCheckBox(String labelKey) {
        return (JCheckBox) configureButton(new JCheckBox(), getLabelInfo(labelKey));
    }

    public JCheckBox createCheckBox(String[] labelKeys) {
        return (JCheckBox) configureButton(new JCheckBox(), LabelInfo.valueOf(getMessage(labelKeys)));
    }

    public JRadioButton createRadioButton(String labelKey) {
        return (JRadioButton) configureButton(new JRadioButton(), getLabelInfo(labelKey));
    }

    public JRadioButton createRadioButton(String[] labelKeys) {
        return (JRadioButton) configureButton(new JRadioButton(), LabelInfo.valueOf(getMessage(labelKeys)));
    }

    public JToggleButton createToggleButton(String labelKey) {
        return (JToggleButton) configureButton(new JToggleButton(), getLabelInfo(labelKey));
    }

    public JToggleButton createToggleButton(String[] labelKeys) {
        return (JToggleButton) configureButton(new JToggleButton(), LabelInfo.valueOf(getMessage(labelKeys)));
    }

    private AbstractButton configureButton(AbstractButton button, LabelInfo labelInfo) {
        labelInfo.configureButton(button);
        return button;
    }

    public JComboBox createComboBox() {
        return new JComboBox();
    }

    public JComboBox createComboBox(Class enumType) {
        JComboBox comboBox = createComboBox();
        configureForEnum(comboBox, enumType);
        return comboBox;
    }

    /**
     * Fills the combo box with the constants of the enum; each shows the message "enumClassName.CONSTANT", else
     * "CONSTANT", else its toString().
     */
    public void configureForEnum(JComboBox comboBox, Class enumType) {
        comboBox.removeAllItems();
        for (Object constant : enumType.getEnumConstants()) {
            comboBox.addItem(constant);
        }
        comboBox.setRenderer(new EnumListCellRenderer(getMessages()));
    }

    /** Shows an enum constant as the message "enumClassName.CONSTANT", else "CONSTANT", else its toString(). */
    public static class EnumListCellRenderer extends DefaultListCellRenderer {
        private final MessageSourceAccessor messages;

        public EnumListCellRenderer(MessageSourceAccessor messages) {
            this.messages = messages;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof Enum) {
                Enum e = (Enum) value;
                setText(messages.getMessage(new DefaultMessageSourceResolvable(new String[] {
                        e.getDeclaringClass().getName() + "." + e.name(), e.name() }, value.toString())));
            }
            return this;
        }
    }

    public JList createList() {
        return new JList();
    }

    public JTextField createTextField() {
        JTextField textField = new JTextField();
        configureTextField(textField);
        return textField;
    }

    /** Hook for subclasses to set up each text field made here. */
    protected void configureTextField(JTextField textField) {
    }

    public JPasswordField createPasswordField() {
        return new JPasswordField();
    }

    public JPanel createPanel() {
        return new JPanel();
    }

    public JPanel createPanel(LayoutManager layoutManager) {
        return new JPanel(layoutManager != null ? layoutManager : new FlowLayout());
    }

    public JScrollPane createScrollPane() {
        return new JScrollPane();
    }

    public JScrollPane createScrollPane(Component view) {
        return new JScrollPane(view);
    }

    public JScrollPane createScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        return new JScrollPane(view, vsbPolicy, hsbPolicy);
    }

    public JTabbedPane createTabbedPane() {
        return new JTabbedPane();
    }

    /** Adds the component as a tab titled by the message of titleKey, with its mnemonic. */
    public void addConfiguredTab(JTabbedPane tabbedPane, String titleKey, JComponent tabComponent) {
        LabelInfo labelInfo = getLabelInfo(titleKey);
        tabbedPane.addTab(labelInfo.getText(), tabComponent);
        labelInfo.configureTab(tabbedPane, tabbedPane.indexOfComponent(tabComponent));
    }

    public JTable createTable() {
        return new JTable();
    }

    public JTable createTable(TableModel tableModel) {
        return new JTable(tableModel);
    }

    public JComponent createToolBar() {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        return toolBar;
    }
}
