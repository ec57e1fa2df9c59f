/*
 * Edits the mode settings on the database through a form. The form holds the two mode name fields
 * and an embedded SchedulingMasterForm that shares the same form model. Skipping this page is the
 * same as turning off auto mode switching, so a page that calls setSkipPage on it switches the
 * feature on or off. Each day-of-week entry gets its defaults on the first showing only, and the
 * form is committed when the user moves on.
 */
package com.welvotor.ui.wizard.initialSetup.scheduling;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.ModeDayOfWeek;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.scheduling.SchedulingMasterForm;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class SchedulingPage extends PhoenixWizardPage
{
    /**
     * Makes sure the defaults are applied once, so returning to the page keeps the user's edits.
     */
    private boolean firstRun = true;
    private final ConfigurationDb db;

    public SchedulingPage(ConfigurationDb db)
    {
        super("SchedulingPage");
        this.db = db;
    }

    @Override
    public boolean isSkipPage()
    {
        // The page is skipped exactly when auto mode switching is off.
        return !db.getMode().getUseAutoModeSwitching();
    }

    @Override
    public void setSkipPage(boolean skipPage)
    {
        db.getMode().setUseAutoModeSwitching(!skipPage);
    }

    @Override
    public void onAboutToShow()
    {
        if (firstRun)
        {
            firstRun = false;

            for (ModeDayOfWeek dow : db.getMode().getDayOfWeek())
                dow.applyDefaults();
        }
    }

    @Override
    public void onNext()
    {
        // Writes the buffered form values into the database before the wizard leaves the page.
        commit();
    }

    @Override
    protected ValidatingFormModel createFormModel()
    {
        return FormModelHelper.createFormModel(db, "ModeSettings");
    }

    @Override
    protected Form createForm()
    {
        return new SchedulingDetailsForm(getFormModel());
    }

    private static class SchedulingDetailsForm extends PhoenixForm
    {
        public SchedulingDetailsForm(FormModel formModel)
        {
            super(formModel);
            // Both mode name fields get the same LimitedDigitTextComponentFilter(24) filter.
            addComponentFilter("mode.info[0].name", new LimitedDigitTextComponentFilter(24));
            addComponentFilter("mode.info[1].name", new LimitedDigitTextComponentFilter(24));
        }

        @Override
        protected JComponent createFormControl()
        {
            MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "fillx, ins 0, gapy 10");

            builder.add("mode.info[0].name", "gapafter 20");
            builder.add("mode.info[1].name", "pushx");
            builder.row();
            // Built on this form's model, so its edits are committed together with the name fields
            // in onNext.
            builder.add(new SchedulingMasterForm(getFormModel(), null, false).getControl(), "growx, spanx");

            return builder.getForm();
        }
    }
}
