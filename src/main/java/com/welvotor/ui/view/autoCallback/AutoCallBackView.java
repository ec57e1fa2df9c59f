/*
 * Creates the auto callback view: a validating form model over the AutoCallBack data from getDb(),
 * shown through an AutoCallBackMasterForm built on that model.
 */
package com.welvotor.ui.view.autoCallback;

import com.welvotor.ui.view.common.SingleFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class AutoCallBackView extends SingleFormLoadingView {
  
    @Override
    protected ValidatingFormModel createFormModel() {
    	return FormModelHelper.createFormModel(getDb(), "AutoCallBack");
    }

    @Override
    protected Form createForm() {
        return new AutoCallBackMasterForm(getFormModel());
    }
}
