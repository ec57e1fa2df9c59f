/*
 * Shows the auto attendants as a table with index and name columns, sorted by index, and creates
 * an AutoAttendantDetailForm for the selected entry. The detail form receives the country
 * information that the loader stored in the parent form model under valueMap[countryInfo]. The
 * form reference is kept so that removeListeners can delegate to it.
 */
package com.welvotor.phoenix.autoattendants;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.forms.AbstractHorizontalMasterDelayedDetailForm;

import javax.swing.JTable;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public class AutoAttendantMasterForm extends AbstractHorizontalMasterDelayedDetailForm {

	private static final String[] COLUMN_NAMES = new String[] {
		"index",
		"name",
	};
	
	private AutoAttendantDetailForm form;
	private final ValidatingFormModel parentFormModel;
	
	public AutoAttendantMasterForm(ValidatingFormModel formModel, String formPropertyPath, String id, AutoAttendantLoader loader) {
		super(formModel, formPropertyPath, id, AutoAttendant.class, loader);
		parentFormModel = formModel;
		
		setSortProperty("index");
	}
	
	@Override
	protected String[] getColumnPropertyNames() {
		return COLUMN_NAMES;
	}
	
	@Override
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel value, ObservableList list) {
		// The detail form is initialized and its listeners are set up before it is returned. The
		// stored reference stays null until this method runs, so removeListeners depends on it
		// having been called.
		form = new AutoAttendantDetailForm(parentFormModel, "autoattendant", value, list, this, getCountryInfo());
		form.initialize();
		form.initListeners();
		
		return form;
	}

	public void removeListeners() {
		form.removeListeners();
	}
	
	private TSCountryInformation getCountryInfo() {
		return (TSCountryInformation) parentFormModel.getValueModel("valueMap[countryInfo]").getValue();
	}
	
	@Override
	protected int getTableWidth(JTable table) {
		// Reports a width 25 less than the width the base class computes.
		return super.getTableWidth(table) - 25;
	}
	
}
