/*
 * Shows the days of the week from "mode.dayOfWeek" as a one-column master table sorted by id. Each
 * row opens a SchedulingDetailForm that receives the connection type passed in here. By default
 * the table is wrapped in a panel whose checked border binds "mode.useAutoModeSwitching" in the
 * parent model, and the table is disabled while that flag is false. Passing false for
 * addEnableControl returns the plain master control instead.
 */
package com.welvotor.ui.view.scheduling;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ModeDayOfWeek;
import com.welvotor.ui.form.PhoenixMasterForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class SchedulingMasterForm extends PhoenixMasterForm
{
    private final CommunicationManager.ConnectionType connectionType;
    private final boolean addEnableControl;

    public SchedulingMasterForm(ValidatingFormModel parentFormModel, CommunicationManager.ConnectionType connectionType)
    {
        // The two-argument constructor always includes the enable control.
        this(parentFormModel, connectionType, true);
    }

    public SchedulingMasterForm(ValidatingFormModel parentFormModel, CommunicationManager.ConnectionType connectionType, boolean addEnableControl)
    {
        super(parentFormModel, "mode.dayOfWeek", "ModeSettings", ModeDayOfWeek.class);
        // Rows are ordered by id, not by the displayed dayOfWeekString text.
        setSortProperty("id");
        this.connectionType = connectionType;
        this.addEnableControl = addEnableControl;
    }

    protected String[] getColumnPropertyNames()
    {
        return new String[] { "dayOfWeekString" };
    }


    @Override
    protected boolean isFixedSizeColumn(int column)
    {
        return false;
    }

    protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel valueHolder, ObservableList masterList)
    {
        return new SchedulingDetailForm(connectionType, parentFormModel, "ModeSettings", valueHolder, masterList);
    }

    @Override
    protected JComponent createFormControl()
    {
        if (addEnableControl)
        {
            // Bindings here target the parent model, where the auto-switching flag lives, not the
            // day list's own model.
            FormModel formModel = getFormModel().getParent();
            MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(new SwingBindingFactory(formModel), "fill");
            builder.add(super.createFormControl(), "grow");
            // Disabling the master table stops day selection while automatic switching is off,
            // matching the detail form's own rules.
            addDisableRule(getMasterTable(), "mode.useAutoModeSwitching", false);
            builder.addCheckedBorder("mode.useAutoModeSwitching", "Help_Sched_SchedModes", "ModeSettings.SettingsPanel.label");
            return builder.getForm();
        }
        // Without the enable control, nothing here ties the table to the auto-switching flag.
        return super.createFormControl();
    }
}
