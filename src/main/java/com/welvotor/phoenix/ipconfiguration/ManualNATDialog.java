/*
 * Shows a read-only table of port forwarding entries filled by the "portTestEntryLoader" bean. The
 * entries list is both the loader's model object and the table model's data, so rows are read
 * straight from whatever the loader put there. Column widths are fixed to their content once, when
 * the form is built. The dialog offers only a close command.
 */
package com.welvotor.phoenix.ipconfiguration;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class ManualNATDialog extends LoadableApplicationDialog<List<PortTestEntry>> {

	/**
	 * Four fixed columns hold the translated service name, port, box IP and transport. The row
	 * count follows entries.size() at each call, and no cell is editable.
	 */
	private class PortTestEntryTableModel extends AbstractTableModel {

		@Override
		public int getColumnCount() {
			return 4;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return getMessage("PACKET_TYPE_HEADING");
			case 1:
				return getMessage("PORT_HEADING");
			case 2:
				return getMessage("TS_IP_HEADING");
			case 3:
				return getMessage("PROTOCOL_HEADING");
			default:
				return null;
			}
		}

		@Override
		public int getRowCount() {
			return entries.size();
		}

		@Override
		public Object getValueAt(int row, int column) {
			PortTestEntry entry = entries.get(row);
			switch (column) {
			case 0:
				// The service name is used as a message key, so the table shows its translated
				// text.
				return getMessage(entry.getServiceName());
			case 1:
				return entry.getServicePort();
			case 2:
				return entry.getIpAddress();
			case 3:
				return entry.getServiceTransport();
			default:
				return null;
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}

	private final List<PortTestEntry> entries = new ArrayList<PortTestEntry>();

	private final PortTestEntryLoader portTestEntryLoader;
	private JTable portTestEntryTable;

	public ManualNATDialog() {
		super("Manual_Port_Forward_Title");
		setPreferredSize(new Dimension(500, 300));
		portTestEntryLoader = (PortTestEntryLoader) getApplicationContext().getBean("portTestEntryLoader");
	}

	/**
	 * Fixes column vColIndex to the widest of its header and every current cell, plus margin on
	 * each side: a widest cell of 80 px with margin 5 gives 90. Rows added later are not measured,
	 * and the column can no longer be resized. portTestEntryTable must already exist, so call this
	 * only after createForm has built it.
	 */
	public void packColumn(int vColIndex, int margin) {

		// The cast holds because createForm builds the JTable with its default column model.
		DefaultTableColumnModel colModel = (DefaultTableColumnModel) portTestEntryTable.getColumnModel();
		TableColumn col = colModel.getColumn(vColIndex);
		int width = 0;

		// Get width of column header
		TableCellRenderer renderer = col.getHeaderRenderer();

		if (renderer == null) {
			renderer = portTestEntryTable.getTableHeader().getDefaultRenderer();
		}

		Component comp = renderer.getTableCellRendererComponent(portTestEntryTable, col.getHeaderValue(), false, false, 0, 0);

		width = comp.getPreferredSize().width;

		// Get maximum width of column data
		for (int r = 0; r < portTestEntryTable.getRowCount(); r++) {
			renderer = portTestEntryTable.getCellRenderer(r, vColIndex);
			comp = renderer.getTableCellRendererComponent(portTestEntryTable, portTestEntryTable.getValueAt(r, vColIndex), false, false, r,
					vColIndex);
			width = Math.max(width, comp.getPreferredSize().width);
		}

		// Add margin
		width += 2 * margin;

		// Set the width
		col.setPreferredWidth(width);
		col.setResizable(false);
	}

	@Override
	protected JComponent createForm() {

		// Reporting the full preferred size as the viewport size makes the scroll pane ask for
		// room to show every row and column.
		portTestEntryTable = new JTable(new PortTestEntryTableModel()) {

			@Override
			public Dimension getPreferredScrollableViewportSize() {
				return getPreferredSize();
			}

		};

		// Widths come from whatever entries holds at this moment. With an empty list, only the
		// header text sets each width.
		packColumn(0, 5);
		packColumn(1, 5);
		packColumn(2, 5);
		packColumn(3, 5);
		// The form model only supplies the builder's binding factory; no control here is bound to
		// it.
		FormModel formModel = FormModelHelper.createFormModel(entries);
		SwingBindingFactory bindingFactory = new SwingBindingFactory(formModel);
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "fill");
		formBuilder.add(new JLabel(getMessage("Manual_Port_Forward_Text")));
		formBuilder.row();
		// The table grows in both directions with the dialog, while the label above keeps its
		// size.
		formBuilder.add(new JScrollPane(portTestEntryTable), "growx, growy");
		formBuilder.addHelpBorder("Manual_Port_Forward_Border", "Help_IPCfg_RouterPortFwd");
		return formBuilder.getForm();
	}

	@Override
	protected AbstractModelLoader<List<PortTestEntry>> getLoader() {
		return portTestEntryLoader;
	}

	@Override
	protected String getCancelCommandId() {
		return "Button_Close";
	}

	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		return null;
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		return new Object[] { getCancelCommand() };
	}

	@Override
	protected List<PortTestEntry> getModelObject() {
		return entries;
	}

}
