package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;
import com.welvotor.phoenix.model.ValidationRulesProvider;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.ComboBoxBinding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.factory.Constraints;
import org.springframework.rules.support.DefaultRulesSource;

/**
 * Dialog that lists address book entries, lets the user add, edit or remove them, and saves the
 * list to user settings after every change.
 */
public abstract class AddressBookDialog extends ApplicationDialog {

    /**
     * Separates serialized entries in the stored string; a "~" inside a field is stored escaped.
     */
    private final String LIST_DELIMITER = "~";

    /**
     * The list model.
     */
    private DefaultListModel listModel = new DefaultListModel();

    /**
     * The list control.
     */
    private JList list;

    /**
     * The add button.
     */
    private JButton addButton;

    /**
     * The edit button.
     */
    private JButton editButton;

    /**
     * The remove button.
     */
    private JButton removeButton;

    /**
     * Standard no argument constructor.
     */
    public AddressBookDialog() {

        setTitle(getMessage("AddressBookDialog.title"));
        setResizable(false);
        // Loads before the content pane exists, so the list model is already filled when the list
        // is bound to it.
        loadList();

    }

    /**
     * Gets the entry that is selected in the list.
     * 
     * @return The entry that is selected in the list.
     */
    public AddressBookEntry getSelectedEntry() {
        return (AddressBookEntry) list.getSelectedValue();
    }

    /**
     * Updates the buttons "enabled" status depending on whether or not an entry
     * is selected in the list.
     */
    private void updateContolsForSelection() {
        // -1 means nothing is selected, which disables edit, remove and finish together.
        boolean enabled = list.getSelectedIndex() != -1;
        editButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
        // Finishing requires a selection, so getSelectedEntry never returns null once the dialog
        // finishes.
        getFinishCommand().setEnabled(enabled);
    }

    /**
     * Create and return the main panel for this dialog.
     * 
     * @return The main panel for this dialog
     */
    @Override
    protected final JComponent createDialogContentPane() {

        ComponentFactory componentFactory = getComponentFactory();

        // MIG
        MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, ins 0");

        // label info
        builder.add(componentFactory.createLabel("AddressBookDialog.info.label"), "wmax 300, spanx, wrap");

        // list model
        list = componentFactory.createList();
        list.setModel(listModel);
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateContolsForSelection();
            }
        });
        list.setCellRenderer(new AddressBookEntryListRenderer());

        // scrollpanes
        builder.add(componentFactory.createScrollPane(list), "wmax 450, spanx, growx, growy");
        builder.row();

        // buttons, aligned right
        addButton = componentFactory.createButton("Button_Add_Ellipses");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AddressBookEntry entry = new AddressBookEntry();
                // The entry is added to the model only when the edit dialog finishes; a cancelled
                // dialog leaves the list unchanged.
                new EditAddressBookEntryDialog(entry) {

                    @Override
                    protected boolean onFinish() {
                        super.onFinish();
                        listModel.addElement(entry);
                        return true;
                    }
                }.showDialog();
                // Runs after showDialog returns, and runs even when the add was cancelled, which
                // just rewrites the same list.
                saveList();
            }
        });
        builder.add(addButton, "wmin button, pushx 101, alignx right");

        editButton = componentFactory.createButton("Button_Edit");
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The edit dialog commits into this same object, so no model update is needed,
                // only a repaint to show the new text.
                AddressBookEntry entry = (AddressBookEntry) list.getSelectedValue();
                new EditAddressBookEntryDialog(entry).showDialog();
                list.repaint();
                saveList();
            }
        });
        builder.add(editButton, "wmin button");

        removeButton = componentFactory.createButton("Button_Remove");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int index = list.getSelectedIndex();
                // Safe only because the remove button is disabled whenever no index is selected.
                listModel.remove(index);
                saveList();
            }
        });
        builder.add(removeButton, "wmin button");

        // Sets the initial button state, with nothing selected, after all buttons exist, since the
        // method dereferences each of them.
        updateContolsForSelection();

        return builder.getPanel();
    }

    private void loadList() {
        XMLConfiguration userSettings = XMLConfiguration.getUserSettings();

        String listStr = userSettings.get("userSettings/addressBook");
        listModel.clear();
        // Each stored entry ends with the delimiter, so the split can yield empty pieces, which
        // are skipped.
        for (String entry : listStr.split(LIST_DELIMITER)) {
            if (entry.length() > 0) {
                listModel.addElement(new AddressBookEntry(entry));
            }
        }
    }

    private void saveList() {
        XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < listModel.getSize(); ++i) {
            builder.append(listModel.getElementAt(i).toString());
            builder.append(LIST_DELIMITER);
        }
        userSettings.set("userSettings/addressBook", builder.toString());
    }

    /**
     * Editor for a single entry; the form writes back into the entry passed in only on commit.
     */
    private class EditAddressBookEntryDialog extends AbstractValidatedDialog {

        /**
         * The choices offered for the icon combo box, as resource paths relative to
         * /images/icons/.
         */
        private final String[] icons = new String[] { "addressBook/blank.png", "addressBook/green.png",
                "addressBook/blue.png", "addressBook/gray.png", "addressBook/red.png", "addressBook/purple.png",
                "addressBook/sand.png", "addressBook/teal.png" };

        private AddressBookEntry entry;

        private AbstractForm form;

        public EditAddressBookEntryDialog(AddressBookEntry entry) {
            setTitle(getMessage("EditAddressBookEntryDialog.title"));
            setResizable(false);
            this.entry = entry;
        }

        @Override
        protected JComponent createDialogContentPane() {
            form = new AbstractPhoenixForm(FormModelHelper.createFormModel(entry, "EditAddressBookEntryDialog")) {
                @Override
                protected JComponent createFormControl() {

                    SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();

                    MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);

                    // row
                    builder.add("name");
                    builder.row();

                    // row
                    builder.add("ip");
                    builder.row();

                    // icon
                    Binding binding = bindingFactory.createBoundComboBox("icon", icons);
                    ((ComboBoxBinding) binding).setRenderer(new IconListRenderer());
                    builder.add(binding);
                    builder.row();

                    return builder.getForm();
                }
            };
            addValidatedForm(form);
            return new FormBackedDialogPage("EditAddressBookEntryDialog", form).getControl();
        }

        @Override
        protected boolean onFinish() {
            // Copies the edited form values into the entry; without this, edits are discarded.
            form.commit();
            return true;
        }
    }

    public class AddressBookEntry implements ValidationRulesProvider {

        /**
         * Separates the fields of an entry; a comma inside a field is stored escaped.
         */
        private final String FIELD_DELIMITER = ",";

        /**
         * The name, used to identify the entry graphically.
         */
        private String name = "";

        /**
         * The IP address of the entry.
         */
        private String ip = "";

        /**
         * The port of the entry.
         */
        private int port = 9393;

        /**
         * The icon to display in the graphical representation of the entry.
         */
        private String icon = "addressBook/blank.png";

        /**
         * Standard no argument constructor.
         */
        public AddressBookEntry() {
		}

		/**
         * Creates a new entry from the string passed.
         * 
         * @param entry
         *            The string to create the entry from, formatted as
         *            <name>FIELD_DELIMITER<ip>FIELD_DELIMITER<port>FIELD_DELIMITER<icon>
         */
        public AddressBookEntry(String entry) {
            // Missing trailing fields keep their defaults; for example "home" gives ip "", port
            // 9393 and the blank icon.
            String[] fields = entry.split(FIELD_DELIMITER);
            for (int i = 0; i < fields.length; ++i)
                fields[i] = fields[i].replace("%2C", ",").replace("%7E", "~").replace("%25", "%");

            if (fields.length > 0)
                name = fields[0];
            if (fields.length > 1)
                ip = fields[1];

            // A port that is not numeric leaves the default of 9393 in place.
            try {
                if (fields.length > 2)
                    port = Integer.parseInt(fields[2]);
            } catch (NumberFormatException e) {

            }
            if (fields.length > 3)
                icon = fields[3];
        }

        /**
         * The string representation of this entry. Data is presented in a simple
         * comma delimited fashion.
         * 
         * @return The string representation of this entry
         */
        @Override
        public String toString() {
            // Must stay in the same field order that the string constructor parses; "%", "," and
            // "~" in a field are escaped so that they cannot split a field or an entry.
            return escape(name) + FIELD_DELIMITER + escape(ip) + FIELD_DELIMITER + port + FIELD_DELIMITER + escape(icon);
        }

        private String escape(String field) {
            return field.replace("%", "%25").replace(",", "%2C").replace("~", "%7E");
        }

        /**
         * Gets the name of this entry.
         * 
         * @return The name of this entry
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the name of this entry.
         * 
         * @param name
         *            The name to give this entry
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * Gets the IP address of this entry.
         * 
         * @return The IP address of this entry
         */
        public String getIp() {
            return ip;
        }

        /**
         * Sets the IP address of this entry.
         * 
         * @param ip
         *            The IP address to give this entry
         */
        public void setIp(String ip) {
            this.ip = ip;
        }

        /**
         * Gets the port of this entry.
         * 
         * @return The port of this entry
         */
        public int getPort() {
            return port;
        }

        /**
         * Sets the port of this entry.
         * 
         * @param port
         *            The port to give this entry
         */
        public void setPort(int port) {
            this.port = port;
        }

        /**
         * Gets the icon of this entry.
         * 
         * @return The icon of this entry
         */
        public String getIcon() {
            return icon;
        }

        /**
         * Sets the icon of this entry.
         * 
         * @param icon
         *            The icon to give this entry
         */
        public void setIcon(String icon) {
            this.icon = icon;
        }

		@Override
		public RulesSource getValidationRules() {
			DefaultRulesSource source = new DefaultRulesSource();
			Rules rules = new Rules(getClass());
			// The return value is unused; only the not-empty rule on ip is applied.
			Constraints.instance();
			rules.add(new NotEmptyConstraint("ip"));
			source.addRules(rules);
			return source;	
		}
    }

    /**
     * The entry list renderer. This renderer displays the icon and name of an
     * entry in a list.
     */
    private class AddressBookEntryListRenderer extends JLabel implements ListCellRenderer {

        /**
         * Flag indicating if the object being rendered is selected. This is
         * passed from the getListCellRendererComponent and used in the paint
         * method.
         */
        private boolean isSelected;

        /**
         * Standard no argument constructor. This sets the component to be non
         * opaque, meaning we can draw our own background in the paint method.
         * It also sets the font of the label to be bold.
         */
        public AddressBookEntryListRenderer() {
            // Non opaque so paint can draw the selection gradient itself before the label is
            // painted.
            setOpaque(false);
            setFont(getFont().deriveFont(Font.BOLD, 12));
            setBorder(new EmptyBorder(2, 2, 2, 2));
        }

        /**
         * Gets the renderer component to display. From here, we set the text
         * and icon to display and store if the object is selected for use in
         * the paint method.
         * 
         * @param list
         *            The list calling for a component
         * @param value
         *            The object to display
         * @param index
         *            The index of the object to display
         * @param isSelected
         *            If the object should be displayed as selected
         * @param cellHasFocus
         *            If the cell should be displayed with focus
         * @return The component to display
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {

            // The same component is reused for every cell, so this flag only holds for the cell
            // being rendered now.
            this.isSelected = isSelected;

            if (value instanceof AddressBookEntry) {
                AddressBookEntry e = (AddressBookEntry) value;
                setText(e.getName() + " ( " + e.getIp() + " )");
                try {
                    // this throws an npex when it can't find the resource
                    if (e.getIcon() != null)
                        setIcon(new ImageIcon(getClass().getResource("/images/icons/" + e.getIcon())));
                } catch (Exception e2) {
                    // A missing resource is logged and the cell is drawn without changing its
                    // icon.
                    logger.info("Could not find the icon: " + e.getIcon());
                }
            } else {
                setText(value.toString());
            }

            return this;
        }

        /**
         * Custom rendering of the object. If the object is selected, this draws
         * a gradient behind the component. The foreground color is also changed
         * to be white or black, depending on if the object is selected, and
         * then the component is passed to super.
         * 
         * @param g
         *            The graphics object to paint with
         */
        @Override
        public void paint(Graphics g) {
            if (isSelected) {
                Graphics2D g2d = (Graphics2D) g;

                Color bColor1 = new Color(89, 135, 214);
                Color bColor2 = new Color(3, 56, 148);

                // Vertical gradient from the lighter top colour to the darker bottom, across the
                // full cell height.
                GradientPaint gp = new GradientPaint(0.0f, 0.0f, bColor1, 0.0f, getHeight(), bColor2);

                g2d.setPaint(gp);
                Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
                g2d.fill(rect);

            }

            Color fColor = isSelected ? new Color(255, 255, 255) : new Color(0, 0, 0);

            // Has to be set before super.paint draws the text in this colour.
            setForeground(fColor);

            super.paint(g);
        }
    }

    /**
     * Shows an icon path as its image; when the resource cannot be loaded, it falls back to
     * showing the path as text.
     */
    private class IconListRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            try {
                super.getListCellRendererComponent(list,
                        new ImageIcon(getClass().getResource("/images/icons/" + value.toString())), index, isSelected,
                        cellHasFocus);
            } catch (Exception e) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
            return this;
        }
    }
}
