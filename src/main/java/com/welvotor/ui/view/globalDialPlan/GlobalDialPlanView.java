/*
 * Supplies a loading view with one form model over the configuration db and a single
 * GlobalDialPlanForm built as a child of that model.
 */
package com.welvotor.ui.view.globalDialPlan;

import com.welvotor.ui.view.common.CompositeFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class GlobalDialPlanView extends CompositeFormLoadingView {

	@Override
	@SuppressWarnings("unchecked")
	protected ValidatingFormModel createFormModel() {
		return FormModelHelper.createFormModel(getDb(), "GlobalDialPlanForm");
	}

	@Override
	protected Form[] createForms() {
		return new Form[] { new GlobalDialPlanForm(getFormModel(), getDb()) };
	}
}
