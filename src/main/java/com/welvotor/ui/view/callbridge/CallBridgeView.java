/*
 * Loads the call bridge data into a form model named "CallBridge" and shows one master form for
 * it.
 */
package com.welvotor.ui.view.callbridge;

import com.welvotor.ui.view.common.SingleFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class CallBridgeView extends SingleFormLoadingView {

    @Override
    protected ValidatingFormModel createFormModel() {
        return FormModelHelper.createFormModel(getDb(), "CallBridge");
    }

    @Override
    protected Form createForm() {
        return new CallBridgeMasterForm(getFormModel());
    }

}
