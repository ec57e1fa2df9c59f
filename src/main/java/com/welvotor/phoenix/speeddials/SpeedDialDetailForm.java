/*
 * Detail panel for the speed dial selected in the master table, stacked in three rows. The first
 * row holds bound fields for the entry. The second and third hold import and export sections whose
 * buttons come from commands registered in the active window's command manager. Before each commit
 * it builds a ChangeModel naming only the fields the user made dirty. That model is added to the
 * master form's detail change list.
 */
package com.welvotor.phoenix.speeddials;

import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.DisplayValueProviderListRenderer;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;
import com.welvotor.phoenix.model.ChangeModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class SpeedDialDetailForm extends AbstractPhoenixDetailForm {

    /**
     * The master form whose detail change list receives the ChangeModels built in addChange.
     */
    private final SpeedDialMasterForm masterTable;

    public SpeedDialDetailForm(SpeedDialMasterForm masterTable,
            HierarchicalFormModel parentFormModel, String formId, 
            ValueModel childFormObjectHolder, ObservableList masterList) {
        super(parentFormModel, formId, childFormObjectHolder, masterList);
        this.masterTable = masterTable;
    }

    @Override
    protected JComponent createFormControl() {
        // The row constraints "[][][grow]" give extra height only to the third row, the export
        // section, which is also added with growy.
        MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gapy 10, fill", "", "[][][grow]");
        builder.add(createDetailsControl(), "growx");
        builder.row();
        builder.add(createImportControl(), "growx");
        builder.row();
        builder.add(createExportControl(), "growx, growy");
        return builder.getPanel();
    }

    private JComponent createDetailsControl() {
        BindingFactory bindingFactory = getBindingFactory();
        // The column constraints put a 20-pixel gap between two label and field pairs, so
        // firstName and lastName share the first row.
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10", "[][]20[][]");
        builder.add("firstName", "sgx 1");
        builder.add("lastName", "sg 1");
        builder.row();
        builder.add("displayName", "sg 1");
        builder.row();
        builder.add("number", "sg 1");
        
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("selectableItems", HuntGroupEnum.getActiveList());
        context.put("renderer", new DisplayValueProviderListRenderer());
        Binding binding = bindingFactory.createBinding(JComboBox.class, "huntGroup", context);
        builder.add(binding, "sg 1");

        builder.addHelpBorder("Help_SDD_Activate", "SpeedDial.DetailsPanel.label", "displayName");

        return builder.getForm();
    }

    private JComponent createImportControl() {
        ComponentFactory componentFactory = getComponentFactory();
        CommandManager commandManager = getActiveWindow().getCommandManager();

        MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, gapy 10");
        
        // The dial plan mode is read from the grandparent form model, so this form must sit two
        // levels below a form model that exposes dialPlanMode.
        DialPlanMode dialPlanMode = (DialPlanMode)getFormModel().getParent().getParent().
                getValueModel("dialPlanMode").getValue();
        // The instruction label shows the default speed dial display name for index 0 in the
        // current dial plan mode.
        Object[] args = new Object[]{
            DisplayNameType.SPEED_DIAL.getDefaultDisplayName(dialPlanMode, 0)
        };
        builder.add(componentFactory.createLabel("SysSpeedDial_Import_Instruction", args));
        builder.row();
        // The cast requires the command registered as "speedDialImportCommand" to be a
        // SpeedDialImportCommand; any other type throws ClassCastException.
        SpeedDialImportCommand importCommand = (SpeedDialImportCommand) commandManager.getCommand("speedDialImportCommand");
        builder.add(importCommand.createButton(), "wmin button");

        builder.addHelpBorder("SpeedDial.ImportPanel.label", "Help_SDD_Import");

        return builder.getPanel();
    }

    private JComponent createExportControl() {
        CommandManager commandManager = getActiveWindow().getCommandManager();

        MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, gapy 10");
        builder.add(new JLabel(getMessage("SysSpeedDial_Export_Instruction")));
        builder.row();
        SpeedDialExportCommand exportCommand = (SpeedDialExportCommand) commandManager.getCommand("speedDialExportCommand");
        builder.add(exportCommand.createButton(), "top, wmin button, pushy");

        builder.addHelpBorder("SpeedDial.ExportPanel.label", "Help_SDD_Export");

        return builder.getPanel();
    }

    @Override
    public void preCommit(FormModel formModel) {
        // The change is captured before the superclass's preCommit and the commit itself, while
        // the field metadata still reports which fields the user edited.
        addChange(getSelectedIndex());
        super.preCommit(formModel);
    }

    protected void addChange(int index) {
        // An index of -1 means no row is selected, so there is no entry to record.
        if (index == -1) {
            return;
        }

        SpeedDial sd = (SpeedDial) getFormObject();
        ChangeModel changeModel = new ChangeModel(sd.getId());
        changeModel.setModel(sd);

        ValidatingFormModel formModel = getFormModel();
        Set<String> fieldNames = formModel.getFieldNames();
        boolean foundChange = false;
        // Only dirty fields are named. For example, editing just the number yields a ChangeModel
        // with the single field "number". An entry with no dirty fields adds nothing to the change
        // list.
        for (String fieldName : fieldNames) {
            FieldMetadata metaData = formModel.getFieldMetadata(fieldName);
            if (metaData.isDirty()) {
                changeModel.addField(fieldName);
                foundChange = true;
            }
        }
        if (foundChange) {
            this.masterTable.getDetailChanges().add(changeModel);
        }
    }
}
