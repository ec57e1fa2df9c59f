/*
 * View holding a single form: the general voicemail master form, built over a form model of the
 * configuration database.
 */
package com.welvotor.ui.view.generalVMs;

import com.welvotor.ui.view.common.SingleFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class GeneralVoicemailView extends SingleFormLoadingView {
	
	@Override
	public Form createForm() {		
		 return new GeneralVoicemailMasterForm(getFormModel());
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		 return FormModelHelper.createFormModel(getDb(), "RemoteExtensionMaster");
	}
}
