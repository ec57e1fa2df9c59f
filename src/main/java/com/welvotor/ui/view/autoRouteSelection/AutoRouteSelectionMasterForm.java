/*
 * Edits the list of automatic route selection entries, each a leading-digit prefix with an action,
 * in a table beside a detail form, all under a global on/off checkbox. Before the selection moves
 * off a row, preSelectionChange compares that row's prefix with the country's emergency numbers
 * and warns when a blocking action would catch one of them. The layout and the checkbox binding go
 * through the root form model, while the entry values are read from the detail form model. The
 * action column's renderer reads the master event list to decide whether to show anything.
 */
package com.welvotor.ui.view.autoRouteSelection;

import com.welvotor.model.ArsEntry;
import com.welvotor.model.ArsEntryAction;
import com.welvotor.ui.component.renderer.TranslatedTableCellRenderer;
import com.welvotor.ui.dialog.GenericWarningDialog;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.form.PhoenixMasterForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractDetailForm;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AutoRouteSelectionMasterForm extends PhoenixMasterForm {

    public AutoRouteSelectionMasterForm(ValidatingFormModel parentFormModel) {
        // The entries are bound under the "ars.entry" property, and this form takes the parent
        // model's id.
        super(parentFormModel, "ars.entry", parentFormModel.getId(), ArsEntry.class);
        setSortProperty("id");
    }

    @Override
    protected String[] getColumnPropertyNames() {
        return new String[] { "id", "leadingDigits", "action" };
    }

    @Override
    protected int[] getColumnPreferredWidths() {
        // The id column gets a preferred width of 0 and the other two columns 90 each, inside the
        // fixed table width of 220 returned below.
        return new int[] { 0, 90, 90 };
    }

    @Override
    protected TableCellRenderer[] getColumnCellRenderers() {
        // Only the action column has its own renderer; a null entry leaves the other columns to
        // their default rendering.
        return new TableCellRenderer[] { null, null, new ActionTableCellRenderer() };
    }

    @Override
    protected int getTableWidth(JTable table) {
        return 220;
    }

    protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder, ObservableList masterList) {
        return new AutoRouteSelectionDetailForm(parentFormModel, childFormObjectHolder, masterList);
    }

    @Override
    protected JComponent createFormControl() {
        ComponentFactory componentFactory = getComponentFactory();
        FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
        // The bindings are built on the root model, so "ars.system.enabled" below is resolved from
        // the root and not from the entry model.
        SwingBindingFactory bindingFactory = new SwingBindingFactory(parentFormModel);
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10, fill");

        builder.row();
        builder.add(componentFactory.createLabel("AutoRouteSelectionMasterForm.GlobalSettings.label"), "span");

        builder.row();
        JComponent comp = super.createFormControl();
        // The border of the inherited table control is removed because the checked border added
        // below already frames the whole form.
        comp.setBorder(null);
        builder.add(comp, "span, growx");

        builder.addCheckedBorder("ars.system.enabled", "Help_ARS_ActivateRtSelection");

        return builder.getForm();
    }

    @Override
    public void preSelectionChange() {
        // With no row selected there is no entry to check.
        if (getDetailForm().getSelectedIndex() == -1) {
            return;
        }

        // Show dialog with emergency service numbers if this applies.
        if (getDetailFormModel().isValidating()) {
            FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
            String emergString = (String) parentFormModel.getValueModel("countryInfo.countryCode.countryEmergenceNum").getValue();
            // The country's emergency numbers are stored as one comma-separated string, so they
            // are split here and each part is trimmed in the loop.
            String[] emergNums = emergString.split(",");
            String digits = (String) getDetailFormModel().getValueModel("leadingDigits").getValue();
            Object action = getDetailFormModel().getValueModel("action").getValue();
            if (action == ArsEntryAction.BLOCKCALLS_TARGET) {
                for (String emergNum : emergNums) {
                    emergNum = emergNum.trim();
                    // The warning appears only when the prefix is not empty and is the start of an
                    // emergency number. For example, with "123, 456" the prefix "12" matches
                    // "123", but "1234" is longer than every number and "45" matches "456". The
                    // break makes sure one dialog appears even when the prefix matches several
                    // numbers.
                    if (digits != null && digits.length() > 0 && digits.length() <= emergNum.length() && emergNum.startsWith(digits)) {
                        // The dialog shows the raw stored string with every emergency number, not
                        // only the one that matched.
                        GenericWarningDialog dialog = new GenericWarningDialog("AutoRouteSelectionMasterForm.EmergencyService.label", emergString);
                        dialog.setPreferredSize(new Dimension(350, 150));
                        dialog.showDialog();
                        break;
                    }
                }
            }
        }
    }

    /**
     * The action cell is left blank for an entry whose leading digits are null or empty, so no
     * action is shown until a prefix exists.
     */
    private class ActionTableCellRenderer extends TranslatedTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The entry is looked up in the master event list by the renderer's row index.
            ArsEntry entry = (ArsEntry) getMasterEventList().getElementAt(row);
            String leadingDigits = entry.getLeadingDigits();

            if (leadingDigits == null || leadingDigits.length() == 0) {
                value = "";
            }

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

    }

}
