/*
 * Shows the user's saved address book of name, IP, port and icon entries in a list, and lets the
 * user add, edit or remove entries through a small validated form dialog. After each add, edit or
 * remove, the whole list is written back to the user settings. The list is stored under
 * userSettings/addressBook as one string: each entry's toString followed by "~", with fields
 * escaped so that the string constructor can parse them back. Edit, remove and finish are enabled
 * only while an entry is selected, and getSelectedEntry returns that entry.
 */
package com.welvotor.ui.dialog;

import com.welvotor.ui.component.renderer.GradientListCellRenderer;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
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

public abstract class AddressBookDialog extends ApplicationDialog {

	/**
	 * Separates entries in the saved string, while commas separate fields within an entry; either
	 * one inside a name or address is saved escaped.
	 */
	private final String LIST_DELIMITER = "~";
	private DefaultListModel listModel = new DefaultListModel();
	private JList list;
	private JButton addButton;
	private JButton editButton;
	private JButton removeButton;

	public AddressBookDialog() {
		setTitle(getMessage("AddressBookDialog.title"));
		setResizable(false);
		// The list is loaded in the constructor, before the content pane exists, so the model
		// already holds entries when the JList is attached to it.
		loadList();
	}

	/**
	 * Get the currently selected entry from the address book.
	 * 
	 * @return the selected entry from the address book. If there is no entry
	 *         selected, <code>null</code> is returned.
	 */
	public AddressBookEntry getSelectedEntry() {
		return (AddressBookEntry) list.getSelectedValue();
	}

	private void updateContolsForSelection() {
		// Edit and remove act on the selection, so keeping them disabled without one keeps them
		// from seeing index -1 or a null entry.
		boolean enabled = list.getSelectedIndex() != -1;
		editButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
		getFinishCommand().setEnabled(enabled);
	}

	@Override
	protected final JComponent createDialogContentPane() {
		ComponentFactory componentFactory = getComponentFactory();

		MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, ins 0");
		builder.add(componentFactory.createLabel("AddressBookDialog.info.label"), "wmax 300, spanx, wrap");

		list = componentFactory.createList();
		list.setModel(listModel);
		list.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateContolsForSelection();
			}
		});
		list.setCellRenderer(new AddressBookEntryListRenderer());
		builder.add(componentFactory.createScrollPane(list), "wmax 450, spanx, growx, growy");
		builder.row();

		addButton = componentFactory.createButton("Button_Add_Ellipses");
		addButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// The new entry joins the list only if the edit dialog finishes, after the form
				// has committed its values into it. saveList runs after showDialog returns in
				// either case.
				final AddressBookEntry entry = new AddressBookEntry();
				new EditAddressBookEntryDialog(entry) {

					@Override
					protected boolean onFinish() {
						super.onFinish();
						listModel.addElement(entry);
						return true;
					}
				}.showDialog();
				saveList();
			}
		});
		builder.add(addButton, "wmin button, pushx 101, alignx right");

		editButton = componentFactory.createButton("Button_Edit");
		editButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				final AddressBookEntry entry = (AddressBookEntry) list.getSelectedValue();
				// The dialog edits the entry object held in the model, so the commit changes it in
				// place and a repaint is enough to show the new text.
				new EditAddressBookEntryDialog(entry).showDialog();
				list.repaint();
				saveList();
			}
		});
		builder.add(editButton, "wmin button");

		removeButton = componentFactory.createButton("Button_Remove");
		removeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				int index = list.getSelectedIndex();
				listModel.remove(index);
				saveList();
			}
		});
		builder.add(removeButton, "wmin button");

		updateContolsForSelection();
		return builder.getPanel();
	}

	private void loadList() {
		XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
		String listStr = userSettings.get("userSettings/addressBook");

		listModel.clear();
		for (String entry : listStr.split(LIST_DELIMITER)) {
			if (entry.length() > 0) {
				listModel.addElement(new AddressBookEntry(entry));
			}
		}
	}

	private void saveList() {
		XMLConfiguration userSettings = XMLConfiguration.getUserSettings();

		StringBuilder builder = new StringBuilder();
		// Two entries give "n1,ip1,9393,icon1~n2,ip2,9393,icon2~". The trailing "~" is dropped
		// again by split when loading.
		for (int i = 0; i < listModel.getSize(); i++) {
			builder.append(listModel.getElementAt(i).toString());
			builder.append(LIST_DELIMITER);
		}
		userSettings.set("userSettings/addressBook", builder.toString());
	}

	private class EditAddressBookEntryDialog extends AbstractValidatedDialog {
		/**
		 * Icon paths under /images/icons/ offered in the icon combo box. The first one matches an
		 * entry's default icon.
		 */
		private final String[] icons = { "addressBook/blank.png",
				"addressBook/green.png",
				"addressBook/blue.png",
				"addressBook/gray.png",
				"addressBook/red.png",
				"addressBook/purple.png",
				"addressBook/sand.png",
				"addressBook/teal.png" };

		private AddressBookEntry entry;
		private AbstractForm form;

		public EditAddressBookEntryDialog(final AddressBookEntry entry) {
			super();
			setTitle(getMessage("EditAddressBookEntryDialog.title"));
			setResizable(false);
			this.entry = entry;
		}

		@Override
		protected JComponent createDialogContentPane() {
			form = new PhoenixForm(FormModelHelper.createFormModel(entry, "EditAddressBookEntryDialog")) {

				@Override
				protected JComponent createFormControl() {
					// The ip property must not be empty, while the name has no constraint.
					addValidation(new NotEmptyConstraint("ip"));
					SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
					MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);
					builder.add("name");
					builder.row();
					builder.add("ip");
					builder.row();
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
			// The commit copies the form's values into the entry object given to the constructor.
			form.commit();
			return true;
		}
	}

	public class AddressBookEntry {
		private final String FIELD_DELIMITER = ",";

		private String name = "";
		private String ip = "";
		/**
		 * Kept when the saved text has no third field, or when that field does not parse as an
		 * int.
		 */
		private int port = 9393;
		private String icon = "addressBook/blank.png";

		public AddressBookEntry() {
		}

		public AddressBookEntry(final String entry) {
			String[] fields = entry.split(FIELD_DELIMITER);
			for (int i = 0; i < fields.length; i++) {
				// Unescaping reverses escape, with "%25" handled last. A saved "%252C" therefore
				// becomes the literal text "%2C" rather than a comma.
				fields[i] = fields[i].replace("%2C", ",").replace("%7E", "~").replace("%25", "%");
			}
			if (fields.length > 0) {
				name = fields[0];
			}
			if (fields.length > 1) {
				ip = fields[1];
			}
			// A port that is not a number is ignored, and the default stays.
			try {
				if (fields.length > 2) {
					port = Integer.parseInt(fields[2]);
				}
			} catch (NumberFormatException e) {
			}
			if (fields.length > 3) {
				icon = fields[3];
			}
		}

		public String toString() {
			// "%", "," and "~" in a field are escaped so that they cannot split a field or an entry.
			return escape(name) + FIELD_DELIMITER + escape(ip) + FIELD_DELIMITER + port + FIELD_DELIMITER + escape(icon);
		}

		private String escape(String field) {
			// "%" is escaped first so that the "%" of the codes added next is not escaped again;
			// for example, "a,b" becomes "a%2Cb".
			return field.replace("%", "%25").replace(",", "%2C").replace("~", "%7E");
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIp() {
			return ip;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}

	private class AddressBookEntryListRenderer extends GradientListCellRenderer {
		protected String getTextValue(Object value) {
			if (value instanceof AddressBookEntry) {
				AddressBookEntry e = (AddressBookEntry) value;
				// The list text is the name followed by the IP in parentheses; the port is not
				// shown.
				return e.getName() + " ( " + e.getIp() + " )";
			} else {
				return value.toString();
			}
		}

		protected Icon getIcon(Object value) {
			if (value instanceof AddressBookEntry) {
				AddressBookEntry e = (AddressBookEntry) value;
				try {
					if (e.getIcon() == null) {
						return null;
					}
					// The path is resolved on the classpath under /images/icons/. If building the
					// icon throws, the failure is logged and the superclass icon is used instead.
					return new ImageIcon(getClass().getResource("/images/icons/" + e.getIcon()));
				} catch (Exception exc) {
					logger.info("Could not find the icon: " + e.getIcon());
				}
			}
			return super.getIcon(value);
		}
	}

	private class IconListRenderer extends DefaultListCellRenderer {

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			try {
				// Each combo item is a path string shown as its image. If building that image
				// throws, the plain string is shown instead.
				super.getListCellRendererComponent(list, new ImageIcon(getClass().getResource("/images/icons/"
						+ value.toString())), index,
						isSelected, cellHasFocus);
			} catch (Exception e) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
			return this;
		}

	}
}
