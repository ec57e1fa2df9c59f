/*
 * Creates a form model named TelephoneLines over the view's database and shows a
 * TelephoneLinesMasterForm built on that model.
 */
package com.welvotor.ui.view.telephoneLines;

import com.welvotor.ui.view.common.SingleFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class TelephoneLinesView extends SingleFormLoadingView {
	@Override
	protected ValidatingFormModel createFormModel() {
		return FormModelHelper.createFormModel(getDb(), "TelephoneLines");
	}
	@Override
	protected Form createForm() {
		return new TelephoneLinesMasterForm(getFormModel()); 
	}
}
