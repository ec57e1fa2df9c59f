/*
 * Master table over the form model's "allDigitalLines", sorted by id, with columns id and digits.
 * Only lines whose isSupported() returns true are shown, and selecting a row opens a
 * DigitalLinesDetailForm that receives this form's db for its uniqueness check.
 */
package com.welvotor.ui.view.digitalLines;

import ca.odell.glazedlists.matchers.Matcher;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DigitalLine;
import com.welvotor.ui.form.PhoenixMasterForm;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public class DigitalLinesMasterForm extends PhoenixMasterForm {

	ConfigurationDb db;
	
	public DigitalLinesMasterForm(ValidatingFormModel formModel, ConfigurationDb db) {
		super(formModel, "allDigitalLines", "DigitalLinesDetail", DigitalLine.class);
		setSortProperty("id");
		setFilterMatcher(new Matcher<DigitalLine>() {
			@Override
			public boolean matches(DigitalLine pri) {
				return pri.isSupported();
			}
		});
		this.db = db;
	}

	@Override
	protected String[] getColumnPropertyNames() {
		return new String[] { "id", "digits" };
	}	

	@Override
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel valueHolder, ObservableList masterList) {
		return new DigitalLinesDetailForm(parentFormModel, valueHolder, masterList, db);
	}
}
