/*
 * Edits one day's schedule: either run one mode continuously or switch modes at up to four times
 * of day. The constructor wires disable rules so the whole form follows the global automatic mode
 * switching flag in the parent model. The continuous mode combo also follows continuousRun, each
 * switch slot also follows notContinuousRun, and a slot's time and mode also follow the slot's own
 * active flag. createFormControl builds the radio pair, the switch time grid from
 * createSwitchTimeControl and an apply-to-other-days button. On IP connections it adds a clock
 * display and an adjust button. Mode combos offer the "mode.info" entries from the grandparent
 * model, filtered to active ones.
 */
package com.welvotor.ui.view.scheduling;

import com.welvotor.data.CommunicationManager;
import com.welvotor.ui.binding.JSpinnerTimeBinding;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.ObservablePropertyEqualsConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.BindingFactoryProvider;

public class SchedulingDetailForm extends PhoenixDetailForm
{
    /**
     * Both loops here index switchTimes[0] to switchTimes[3]; ApplyToOtherDaysCommand reads the
     * same four slots.
     */
    private static final int MAX_SWITCH_TIME = 4;
    private final CommunicationManager.ConnectionType connectionType;

    public SchedulingDetailForm(CommunicationManager.ConnectionType connectionType, HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder, ObservableList masterList)
    {
        super(parentFormModel, formId, childFormObjectHolder, masterList);
        this.connectionType = connectionType;

        // The ".." prefix points at the parent form model's property, so this day's fields follow
        // the global auto-switching flag.
        addDisableRule("continuousRun", "..mode.useAutoModeSwitching", false);
        addDisableRule("notContinuousRun", "..mode.useAutoModeSwitching", false);

        addDisableRule("continuousRunMode", "..mode.useAutoModeSwitching", false);
        // A second rule on the same field also ties the continuous mode combo to continuousRun.
        addDisableRule("continuousRunMode", "continuousRun", false);

        for (int i = 0; i < MAX_SWITCH_TIME; i++)
        {
            addDisableRule("switchTimes[" + i + "].active", "..mode.useAutoModeSwitching", false);
            addDisableRule("switchTimes[" + i + "].time", "..mode.useAutoModeSwitching", false);
            addDisableRule("switchTimes[" + i + "].mode", "..mode.useAutoModeSwitching", false);

            addDisableRule("switchTimes[" + i + "].active", "notContinuousRun", false);
            addDisableRule("switchTimes[" + i + "].time", "notContinuousRun", false);
            addDisableRule("switchTimes[" + i + "].mode", "notContinuousRun", false);

            // Time and mode of a slot additionally follow that slot's own active checkbox.
            addDisableRule("switchTimes[" + i + "].time", "switchTimes[" + i + "].active", false);
            addDisableRule("switchTimes[" + i + "].mode", "switchTimes[" + i + "].active", false);
        }
    }

    protected JComponent createFormControl()
    {
        // The grandparent model holds the system and mode data, so its own binding factory is
        // fetched to bind "system.time.dateAndTime" there rather than in this day's model.
        FormModel parentModel = getParent().getParent();
        BindingFactory parentBindingFactory = ((BindingFactoryProvider) getService(BindingFactoryProvider.class)).getBindingFactory(parentModel);
        CommandManager commandManager = getActiveWindow().getCommandManager();
        ButtonGroup group = new ButtonGroup();
        BindingFactory bindingFactory = getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gap 10, fillx");

        // Clock and adjust button appear only for IP connections; other connection types go
        // straight to the radio rows.
        if (connectionType == CommunicationManager.ConnectionType.CONNTYPE_IP)
        {
            Binding binding = parentBindingFactory.createBinding(JLabel.class, "system.time.dateAndTime");
            builder.add(binding.getControl(), "pushx, alignx right");

            // setTimeDateCommand must already be registered with the window's command manager.
            AbstractCommand cmd = (AbstractCommand) commandManager.getCommand("setTimeDateCommand");
            AbstractButton btn = cmd.createButton();
            btn.setText(getMessage("Button_Adjust"));
            builder.add(btn, "wmin button, gapafter 50");
        }
        builder.row();
        // Both radio buttons share one ButtonGroup, so selecting one clears the other; each is
        // bound to its own property rather than to one shared value.
        JRadioButton radioButton = getComponentFactory().createRadioButton("");
        group.add(radioButton);
        Binding binding = bindingFactory.bindControl(radioButton, "continuousRun");
        builder.add(binding, "split 2");

        Map<String, Object> context = new HashMap<String, Object>();
        context.put("selectableItems", parentModel.getValueModel("mode.info").getValue());
        context.put("renderer", new TranslatedListRenderer());
        // Keeps only mode entries whose active property is true, so an inactive mode cannot be
        // picked.
        context.put("filter", new ObservablePropertyEqualsConstraint("active", true));
        binding = bindingFactory.createBinding(JComboBox.class, "continuousRunMode", context);
        builder.addSingle(binding, "wmin 150");

        builder.row();
        radioButton = getComponentFactory().createRadioButton("");
        group.add(radioButton);
        binding = bindingFactory.bindControl(radioButton, "notContinuousRun");
        builder.add(radioButton);

        builder.unrelatedGapRow();
        builder.add(createSwitchTimeControl());

        builder.row();
        // The parent model supplies the "mode.dayOfWeek" list of target days, and this form's
        // model is the source day.
        ApplyToOtherDaysCommand applyToCommand = new ApplyToOtherDaysCommand(getParentFormModel(), getFormModel());
        getCommandConfigurer().configure(applyToCommand);
        AbstractButton applyToBtn = applyToCommand.createButton();
        // The apply button is disabled while auto switching is off, like every field on this form.
        addDisableRule("..mode.useAutoModeSwitching", false, applyToBtn);
        builder.add(applyToBtn);
        builder.setBorder(FormHelper.createTitledBorder(getMessage("ModeSettings.DetailsPanel.label")));
        return builder.getForm();
    }

    private JComponent createSwitchTimeControl()
    {
        FormModel parentModel = getParent().getParent();
        BindingFactory bindingFactory = getBindingFactory();
        ComponentFactory componentFactory = getComponentFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gap 10");
        for (int i = 0; i < MAX_SWITCH_TIME; i++)
        {
            // Only slots 2 and 3 get an active checkbox; slots 0 and 1 skip that cell instead, so
            // their rows still line up with the others.
            if (i > 1)
            {
                builder.addSingle("switchTimes[" + i + "].active");
                builder.add(componentFactory.createLabel("ModeSettings.at.label"));
            }
            else
            {
                builder.add(componentFactory.createLabel("ModeSettings.at.label"), "skip 1");
            }
            // Times use a spinner binding built directly on this form's model instead of through
            // the binding factory.
            Binding binding = new JSpinnerTimeBinding(getFormModel(), "switchTimes[" + i + "].time");
            builder.addSingle(binding);
            builder.add(componentFactory.createLabel("ModeSettings.run.label"));
            Map<String, Object> context = new HashMap<String, Object>();
            context.put("selectableItems", parentModel.getValueModel("mode.info").getValue());
            context.put("renderer", new TranslatedListRenderer());
            context.put("filter", new ObservablePropertyEqualsConstraint("active", true));
            binding = bindingFactory.createBinding(JComboBox.class, "switchTimes[" + i + "].mode", context);
            builder.addSingle(binding, "wmin 150");
            builder.row("10");
        }
        return builder.getForm();
    }

}
