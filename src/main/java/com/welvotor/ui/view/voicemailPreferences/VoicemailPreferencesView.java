/*
 * Supplies the voicemail preferences screen. It builds a parent form model over the database and
 * edits a child page of it named "VoiceMailPreferencesForm", keyed by "VMPrefs", through
 * VoicemailPreferencesForm.
 */
package com.welvotor.ui.view.voicemailPreferences;

import com.welvotor.ui.view.common.SingleFormLoadingView;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class VoicemailPreferencesView extends SingleFormLoadingView {

    @Override
    protected Form createForm() {
        return new VoicemailPreferencesForm(getFormModel());
    }

    @Override
    protected ValidatingFormModel createFormModel() {
    	final HierarchicalFormModel parent = FormModelHelper.createFormModel(getDb());
		// The form binds only to this child page model, not to the whole database model.
		return FormModelHelper.createChildPageFormModel(parent, "VoiceMailPreferencesForm", "VMPrefs");
    }
}
