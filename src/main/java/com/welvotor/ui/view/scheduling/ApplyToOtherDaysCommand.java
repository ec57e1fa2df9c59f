/*
 * Copies one day's scheduling settings onto other days the user picks in a dialog. When run, it
 * opens a dialog listing the days from the parent form model's "mode.dayOfWeek" list, minus the
 * day being edited. On Apply it reads the continuous-run flag and mode, plus each switch time's
 * active flag, time and mode, from the current day's form model. It then writes them into each
 * selected day object.
 */
package com.welvotor.ui.view.scheduling;

import com.welvotor.model.ModeDayOfWeek;
import com.welvotor.model.ModeDayOfWeekSwitchTime;
import com.welvotor.model.ModeInfo;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.support.MiGLayoutBuilder;

import java.awt.event.MouseMotionListener;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.list.DynamicListModel;
import org.springframework.richclient.list.FilteredListModel;

public class ApplyToOtherDaysCommand extends PhoenixCommand
{
    /**
     * Sizes the source arrays; each target day must have at most this many switch times, since the
     * copy loop indexes these arrays by the target's own switch time position.
     */
    private static final int MAX_SWITCH_TIME = 4;
    private final FormModel parentFormModel;
    private final FormModel formModel;

    public ApplyToOtherDaysCommand(FormModel parentFormModel, FormModel formModel)
    {
        this.parentFormModel = parentFormModel;
        this.formModel = formModel;
    }

    protected void doExecuteCommand()
    {
        new ApplicationDialog()
        {
            private JList list;

            protected String getFinishCommandId()
            {
                return "Button_Apply";
            }

            protected boolean onFinish()
            {
                // Source values are read once into arrays and then reused for every selected day.
                Object continuousRun = formModel.getValueModel("continuousRun").getValue();
                Object continuousRunMode = formModel.getValueModel("continuousRunMode").getValue();
                Object active[] = new Object[MAX_SWITCH_TIME];
                Object time[] = new Object[MAX_SWITCH_TIME];
                Object mode[] = new Object[MAX_SWITCH_TIME];
                for (int i = 0; i < MAX_SWITCH_TIME; i++)
                {
                    active[i] = formModel.getValueModel("switchTimes[" + i + "].active").getValue();
                    time[i] = formModel.getValueModel("switchTimes[" + i + "].time").getValue();
                    mode[i] = formModel.getValueModel("switchTimes[" + i + "].mode").getValue();
                }
                // Writes go directly onto the day objects held in the list, not through a form
                // model; returning true lets the dialog close.
                for (Object selected : list.getSelectedValues())
                {
                    ModeDayOfWeek dayOfWeek = (ModeDayOfWeek) selected;
                    dayOfWeek.setContinuousRun((Boolean) continuousRun);
                    dayOfWeek.setContinuousRunMode((ModeInfo) continuousRunMode);
                    // Position pairs the nth switch time of the target with the nth source slot,
                    // e.g. the value read from switchTimes[2] lands on the target's third switch
                    // time.
                    int i = 0;
                    for (ModeDayOfWeekSwitchTime switchTime : dayOfWeek.getSwitchTimes())
                    {
                        switchTime.setActive((Boolean) active[i]);
                        switchTime.setTime((Date) time[i]);
                        switchTime.setMode((ModeInfo) mode[i]);
                        i++;
                    }
                }
                return true;
            }

            protected JComponent createDialogContentPane()
            {
                setTitle(getMessage("applyToOtherDaysCommand.title"));
                ComponentFactory componentFactory = getComponentFactory();
                MiGLayoutBuilder builder = new MiGLayoutBuilder("gapy 10, ins 0, fill");
                builder.add(componentFactory.createLabel("applyToOtherDaysCommand.list.label"));
                builder.row();
                list = new JList();
                list.setVisibleRowCount(6);
                // The filter drops the day currently bound to formModel, so a day is never offered
                // as a target for itself.
                list.setModel(new FilteredListModel(new DynamicListModel(parentFormModel.getValueModel("mode.dayOfWeek")), new Constraint()
                {
                    public boolean test(Object argument)
                    {
                        return !argument.equals(formModel.getFormObject());
                    }
                }));
                list.setCellRenderer(new TranslatedCheckBoxListRender());
                list.setSelectionModel(new ToggleListSelectionModel());
                // Removing the list's mouse motion listeners takes away the look-and-feel's drag
                // handling, so dragging across rows does not change the selection.
                for (MouseMotionListener l : list.getMouseMotionListeners())
                    list.removeMouseMotionListener(l);
                builder.add(componentFactory.createScrollPane(list), "growx, growy");
                return builder.getPanel();
            }
        }.showDialog();
    }

}
