/*
 * Builds the administration screen from several forms that all edit one form model, which wraps
 * the database object from getDb().
 */
package com.welvotor.ui.view.administration;

import com.welvotor.ui.view.common.CompositeFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class AdministrationView extends CompositeFormLoadingView {
    @Override
    protected ValidatingFormModel createFormModel() {

        return FormModelHelper.createFormModel(getDb(), "Administration");
    }

    @Override
    protected Form[] createForms() {
        // Each form gets the same form model, so all five edit the same underlying database
        // object.
        return new Form[] {
                new SystemCredentialsForm(getFormModel()),
                new DialPlanForm(getFormModel()),
                new RegionForm(getFormModel()),
                new LanguagesForm(getFormModel()),
                new DialZeroRoutingForm(getFormModel())
        };
    }
}
