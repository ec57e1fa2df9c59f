/*
 * Builds the class-of-service screen from a form model over the configuration database, laid out
 * in two rows: the master-detail table and the additional settings form.
 */
package com.welvotor.ui.view.classOfService;

import com.welvotor.ui.view.common.CompositeFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class ClassOfServiceView extends CompositeFormLoadingView {

    @Override
    protected ValidatingFormModel createFormModel() {
        return FormModelHelper.createFormModel(getDb(), "ClassOfService");
    }

    @Override
    protected String getRowConstraints() {
        // MiG row constraints: the first row takes the spare height and the second keeps its
        // preferred size.
        return "[grow][]";
    }

    @Override
    protected Form[] createForms() {
        return new Form[] { new ClassOfServiceMasterForm(getFormModel()),
                new CoSAdditionalSettingsForm(getFormModel()) };
    }
}
