/*
 * Composite view whose single form model wraps the ConfigurationDb; the master/detail digital
 * lines form and the carrier mode form both bind to it, in two rows where the first takes any
 * extra height.
 */
package com.welvotor.ui.view.digitalLines;

import com.welvotor.ui.view.common.CompositeFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class DigitalLinesView extends CompositeFormLoadingView {
	
	@Override
	protected ValidatingFormModel createFormModel() {
		return FormModelHelper.createFormModel( getDb(), "DigitalLines" );
	}

	@Override
	protected String getRowConstraints() {
		return "[grow][]";
	}
	
	@Override
	protected Form[] createForms() {
		return new Form[] {
				new DigitalLinesMasterForm(getFormModel(), getDb()),
				new CarrierModeForm(getFormModel())
		};
	}
}
