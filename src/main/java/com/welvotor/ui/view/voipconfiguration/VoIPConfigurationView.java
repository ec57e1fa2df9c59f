/*
 * Builds the VoIP configuration view from two forms that share one form model, created over
 * getDb() with the id "voipConfig". The first form is the service-provider master/detail form and
 * the second holds the system VoIP options. The row constraints give the first row the extra
 * height, while the second keeps its preferred size.
 */
package com.welvotor.ui.view.voipconfiguration;

import com.welvotor.ui.view.common.CompositeFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class VoIPConfigurationView extends CompositeFormLoadingView {

	@Override
	protected ValidatingFormModel createFormModel() {
		return FormModelHelper.createFormModel(getDb(), "voipConfig");
	}

	@Override
	protected String getRowConstraints() {
		return "[grow][]";
	}
	
	@Override
	protected Form[] createForms() {
		return new Form[] {new VoIPServiceProviderMasterForm(getFormModel()), new SystemVoIPOptionsForm(getFormModel())};
	}
}
