/*
 * Sizes the scheduling form's table by summing each column's minimum width, with a floor of
 * DEFAULT_TABLE_WIDTH; construction is passed straight to the parent form.
 */
package com.welvotor.ui.view.scheduling;

import com.welvotor.data.CommunicationManager;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.springframework.binding.form.ValidatingFormModel;

public class SchedulingMasterFormWizard extends SchedulingMasterForm {
	private static final int DEFAULT_TABLE_WIDTH = 120;

	public SchedulingMasterFormWizard(ValidatingFormModel parentFormModel,
			CommunicationManager.ConnectionType connectionType, boolean addEnableControl) {
		super(parentFormModel, connectionType, addEnableControl);
	}

	@Override
	protected int getTableWidth(JTable table) {
		TableColumnModel columnModel = table.getColumnModel();
		int minSizeTotal = 0;
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			TableColumn column = columnModel.getColumn(i);
			minSizeTotal += column.getMinWidth();
		}
		// Example: minimums 15, 30 and 40 sum to 85, so 120 is returned; a table with no columns
		// also gets 120.
		minSizeTotal = Math.max(minSizeTotal, DEFAULT_TABLE_WIDTH);
		return minSizeTotal;
	}

}
