/*
 * Shows the permissions master form in a view whose form model wraps the configuration database
 * object; the row constraints give a first row sized freely and a second row fixed at its
 * preferred size.
 */
package com.welvotor.ui.view.classOfService;

import com.welvotor.ui.view.common.CompositeFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class PermissionsView extends CompositeFormLoadingView {

    @Override
    protected ValidatingFormModel createFormModel() {
        return FormModelHelper.createFormModel(getDb(), "PermissionsMasterForm");
    }

    @Override
    protected String getRowConstraints() {
        return "[][pref!]";
    }

    @Override
    protected Form[] createForms() {
        return new Form[] {new PermissionsMasterForm(getFormModel())};
    }

    @Override
    public boolean canClose() {
        // Adds nothing to the inherited close check.
        return super.canClose();
    }
}
