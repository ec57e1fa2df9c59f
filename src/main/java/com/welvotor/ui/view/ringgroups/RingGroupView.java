/*
 * Builds the ring group screen from one form model named "RingGroups" over the view's database. A
 * ring group master form and a caller id options form share that model and sit in two rows, the
 * first of which grows.
 */
package com.welvotor.ui.view.ringgroups;

import com.welvotor.ui.view.common.CompositeFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class RingGroupView extends CompositeFormLoadingView
{
    protected ValidatingFormModel createFormModel()
    {
        return FormModelHelper.createFormModel(getDb(), "RingGroups");
    }

    @Override
    protected String getRowConstraints()
    {
        return "[grow][]";
    }

    @Override
    protected Form[] createForms()
    {
        return new Form[] { new RingGroupMasterForm(getFormModel()), new CallerIdOptionsForm(getFormModel()) };
    }
}
