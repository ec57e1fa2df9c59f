/*
 * Shows the prompted callback settings as one form over the configuration database. Its model id,
 * "PromptedCallBackForm", is reused by the child page that the form creates.
 */
package com.welvotor.ui.view.promptedCallback;

import com.welvotor.ui.view.common.SingleFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class PromptedCallBackView extends SingleFormLoadingView {

    @Override
    protected ValidatingFormModel createFormModel() {
        return FormModelHelper.createFormModel(getDb(), "PromptedCallBackForm");
    }

    @Override
    protected Form createForm() {
        return new PromptedCallBackForm(getFormModel());
    }
}
