/*
 * Lays out the global mode settings: active checkboxes and name fields for three modes under
 * "mode.info", the current mode, a change-mode button and an edit-holiday button, inside a help
 * border. The constructor adds rules that hold whatever the layout: each of the three mode names
 * gets a LimitedDigitTextComponentFilter of 24. The third name is disabled while the third mode is
 * inactive.
 */
package com.welvotor.ui.view.scheduling;

import com.welvotor.ui.commands.EditHolidayModeSettingsCommand;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.form.binding.BindingFactory;

public class ModeSettingsForm extends PhoenixForm
{
    public ModeSettingsForm(FormModel formModel)
    {
        super(formModel);
        // Only the third slot gets this rule, because the first two slots' active flags are locked
        // in createFormControl.
        addDisableRule("mode.info[2].name", "mode.info[2].active", false);
        addComponentFilter("mode.info[0].name", new LimitedDigitTextComponentFilter(24));
        addComponentFilter("mode.info[1].name", new LimitedDigitTextComponentFilter(24));
        addComponentFilter("mode.info[2].name", new LimitedDigitTextComponentFilter(24));
    }

    protected JComponent createFormControl()
    {
        CommandManager commandManager = getActiveWindow().getCommandManager();
        BindingFactory bindingFactory = getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fillx");
        builder.setDefaultLabelContraints("alignx right");

        // The first two modes' active flags are made read-only, so only the third mode can be
        // switched on or off here.
        getFormModel().getFieldMetadata("mode.info[0].active").setEnabled(false);
        getFormModel().getFieldMetadata("mode.info[1].active").setEnabled(false);

        builder.add("mode.info[0].active", "right, span 1");
        // Blank labels fill grid cells so the columns stay lined up across rows.
        builder.add(new JLabel());
        builder.add("mode.info[2].active", "right, span 1");

        AbstractCommand editHolidayCmd = new EditHolidayModeSettingsCommand();
        getCommandConfigurer().configure(editHolidayCmd);
        JComponent editBtn = editHolidayCmd.createButton();
        // The edit holiday button follows the same rule as the third mode's name: it is disabled
        // while that mode is inactive.
        addDisableRule("mode.info[2].active", false, editBtn);
        builder.add(editBtn, "wmin button");

        builder.row();
        builder.add("mode.info[0].name", "pushx, w 120");
        builder.add("mode.info[2].name", "pushx, w 120");
        builder.row();
        builder.add("mode.info[1].active", "right, span 1");
        builder.add(new JLabel());
        builder.row();
        builder.add("mode.info[1].name", "pushx, w 120");
        builder.add("mode.currentMode");
        // The command is looked up by id from the window's command manager, so it must be
        // registered there before this form builds its control.
        AbstractCommand changeModeCommand = (AbstractCommand) commandManager.getCommand("changeModeCommand");
        builder.add(changeModeCommand.createButton(), "wmin button, alignx right");
        builder.addHelpBorder("ModeSettings.GlobalPanel.label", "Help_Sched_EnableMode");

        return builder.getForm();
    }
}
