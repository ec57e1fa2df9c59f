/*
 * Shows a table of TelephoneLine entries with three columns and opens a TelephoneLinesDetailForm
 * to edit the selected row.
 */
package com.welvotor.phoenix.phonelines;

import com.welvotor.phoenix.forms.AbstractHorizontalMasterDetailForm;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public class TelephoneLinesMasterForm extends AbstractHorizontalMasterDetailForm {

	public TelephoneLinesMasterForm(ValidatingFormModel parentFormModel, String property, String formId) {
		super(parentFormModel, property, formId, TelephoneLine.class);
	}

	@Override
	protected String[] getColumnPropertyNames() {
		// Each entry is a property path on TelephoneLine, where "dist[0].number" reads the number
		// of the first element of dist. The array index is the column index that isFixedSizeColumn
		// tests, so reordering these moves which columns get a fixed width.
		return new String[] { "boxId", "lineId", "dist[0].number" };
	}

	@Override
	protected boolean isFixedSizeColumn(int column) {
		// Columns 0 and 1 (boxId, lineId) keep a fixed width, and column 2 is the only one left
		// free to size.
		return column < 2;
	}

	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel valueHolder, ObservableList masterList) {
		TelephoneLinesDetailForm form = new TelephoneLinesDetailForm(this, parentFormModel, "telephoneLineDetails", valueHolder, masterList);
		// The detail form is initialized before being returned.
		form.initialize();
		return form;
	}
}
