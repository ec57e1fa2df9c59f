/*
 * Builds the hunt group view from one form model over the HuntGroup path of the database that
 * getDb returns, shared by the master form and the overflow tone form, stacked in two rows where
 * the first grows.
 */
package com.welvotor.ui.view.huntgroups;

import com.welvotor.ui.view.common.CompositeFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class HuntGroupView extends CompositeFormLoadingView {

	@Override
	protected ValidatingFormModel createFormModel() {
		return FormModelHelper.createFormModel(getDb(), "HuntGroup");
	}

	@Override
	protected String getRowConstraints() {
		return "[grow][]";
	}

	@Override
	protected Form[] createForms() {
		return new Form[]{
				new HuntGroupMasterForm(getFormModel()),
				new OverflowToneNotificationForm(getFormModel())
				};
	}
}
