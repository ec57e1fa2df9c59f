/*
 * Lists the class-of-service entries from the parent form model's 'classOfService.entries'
 * property in a table of id and name, sorted by id. Selecting a row opens a
 * ClassOfServiceDetailForm for it.
 */
package com.welvotor.ui.view.classOfService;

import com.welvotor.model.ClassOfServiceEntry;
import com.welvotor.ui.form.AbstractHorizontalMasterDetailForm;
import com.welvotor.ui.form.PhoenixMasterForm;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public class ClassOfServiceMasterForm extends PhoenixMasterForm {

    public ClassOfServiceMasterForm(ValidatingFormModel parentFormModel) {
        super(parentFormModel, "classOfService.entries", parentFormModel
            .getId(), ClassOfServiceEntry.class);
        setSortProperty("id");
    }

    @Override
    protected String[] getColumnPropertyNames() {
        return new String[] { "id", "name" };
    }

    @Override
    protected TableCellRenderer[] getColumnCellRenderers() {
        // Only the id column gets a custom renderer, which draws it like a header; the null leaves
        // the name column on the default renderer.
        return new TableCellRenderer[] { new ActionTableCellRenderer(),
                null };
    }

    @Override
    protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel,
            ValueModel valueHolder, ObservableList masterList) {
        // Called with the holder of the selected entry and the master list, which the detail form
        // passes to its parent class.
        return new ClassOfServiceDetailForm(parentFormModel, valueHolder, masterList);
    }
    
    private class ActionTableCellRenderer extends
    AbstractHorizontalMasterDetailForm.HeaderRenderer {

@Override
public Component getTableCellRendererComponent(final JTable table,
        final Object value, final boolean isSelected,
        final boolean hasFocus, final int row, final int column) {

    // String.valueOf turns the id into text before the header renderer draws it, so a null id
    // shows as "null".
    return super.getTableCellRendererComponent(table, String.valueOf(value),
            isSelected, hasFocus, row, column);
}
}

    @Override
protected int getTableWidth(JTable table) {
    // Narrows the table by 25 from the width the base class computes.
    return super.getTableWidth(table) - 25;
}
}
