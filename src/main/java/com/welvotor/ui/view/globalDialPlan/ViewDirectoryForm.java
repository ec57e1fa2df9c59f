package com.welvotor.ui.view.globalDialPlan;

import com.welvotor.model.GlobalDialPlanFile;
import com.welvotor.model.GlobalDialPlanFileLocation;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.AbstractForm;

/**
 * Lists the locations of the global dial plan file, one row each: name, code, address and HTTP
 * port.
 */
public class ViewDirectoryForm extends AbstractForm {

	/**
	 * The table last built; the directory command reads the selected location from it.
	 */
	public static JTable table;

	public ViewDirectoryForm(FormModel formModel) {
		super(formModel);
	}

	@Override
	protected JComponent createFormControl() {
		// This column order (name, code, FQDN, HTTP port) must stay in step with the positional
		// reads 0, 2 and 3 in ViewDirectoryCommand.
		DefaultTableModel model = new DefaultTableModel(new Object[] { getMessage("ViewDirectoryForm.locName"),
				getMessage("ViewDirectoryForm.code"), getMessage("ViewDirectoryForm.FQDN"),
				getMessage("ViewDirectoryForm.httpPort") }, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		for (GlobalDialPlanFileLocation location : ((GlobalDialPlanFile) getFormObject()).getLocationsList()) {
			model.addRow(new Object[] { location.getLocName(), location.getCode(), location.getFQDN(),
					location.getHttpPort() });
		}
		// Each build replaces the shared static table.
		table = new JTable(model);
		// Single selection ensures that getSelectedRow identifies the one location the user
		// picked.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return new JScrollPane(table);
	}
}
