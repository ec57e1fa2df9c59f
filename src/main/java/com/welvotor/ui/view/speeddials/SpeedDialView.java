/*
 * Shows speed dials as two forms sharing one form model, created over the database object with the
 * id "SpeedDial": the master form first, then caller-ID tagging.
 */
package com.welvotor.ui.view.speeddials;

import com.welvotor.ui.form.PhoenixAddRemoveMasterForm;
import com.welvotor.ui.view.common.CompositeFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class SpeedDialView extends CompositeFormLoadingView {
	private PhoenixAddRemoveMasterForm speedDialMasterForm;

	@Override
	protected ValidatingFormModel createFormModel() {
		return FormModelHelper.createFormModel(getDb(), "SpeedDial");
	}

	@Override
	protected String getRowConstraints() {
		// In MiG layout syntax, the first row grows to take spare height and the second keeps its
		// preferred size.
		return "[grow][]";
	}

	@Override
	protected Form[] createForms() {
		// Kept in a field so getSpeedDialMasterForm can return it; the getter returns null until
		// createForms has run.
		speedDialMasterForm = new SpeedDialMasterForm(getFormModel());
		return new Form[] { speedDialMasterForm, new CallerIdTaggingForm(getFormModel()) };
	}

	public PhoenixAddRemoveMasterForm getSpeedDialMasterForm() {
		return speedDialMasterForm;
	}

}
