/*
 * Shows the routing entries stored at "classOfService.routing.entries" as a table sorted by id,
 * with columns for id, leading digits and action. Editing of a single entry is handed to
 * AutoRouteSelectionDetailForm through createDetailForm. createFormControl places the inherited
 * table control under a global-settings label, using a builder bound to the root form model. The
 * action column uses its own renderer, which blanks the action of entries that have no leading
 * digits, in line with the detail form clearing such actions before commit.
 */
package com.welvotor.ui.view.classOfService.autoRouteSelection;

import com.welvotor.model.ClassOfServiceRoutingEntry;
import com.welvotor.ui.component.renderer.TranslatedTableCellRenderer;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.form.PhoenixMasterForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.Component;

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
    
    public AutoRouteSelectionMasterForm(final ValidatingFormModel parentFormModel) {
        super(parentFormModel, "classOfService.routing.entries", parentFormModel.getId(), ClassOfServiceRoutingEntry.class);
        this.setSortProperty("id");
    }
    
    @Override
    protected String[] getColumnPropertyNames() {
        return new String[] { "id", "leadingDigits", "action" };
    }
    
    @Override
    protected int[] getColumnPreferredWidths() {
        // Order matches getColumnPropertyNames; the id column is given a preferred width of 0.
        return new int[] { 0, 90, 90 };
    }
    
    protected TableCellRenderer[] getColumnCellRenderers() {
        // Only the action column gets a custom renderer.
        return new TableCellRenderer[] { null, null, new ActionTableCellRenderer() };
    }
    
    @Override
    protected int getTableWidth(JTable table) {
        return 220;
    }

    @Override
    protected AbstractDetailForm createDetailForm(final HierarchicalFormModel parentFormModel,
                    final ValueModel childFormObjectHolder, final ObservableList masterList) {     
        return new AutoRouteSelectionDetailForm(parentFormModel, childFormObjectHolder, masterList);
    }
    
    @Override
    protected JComponent createFormControl() {
        ComponentFactory componentFactory = getComponentFactory();
        // The builder binds against the root form model rather than this master form's own model.
        FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
        SwingBindingFactory bindingFactory = new SwingBindingFactory(parentFormModel);
        
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10, fill");
        builder.row();
        builder.add(componentFactory.createLabel("AutoRouteSelectionMasterForm.GlobalSettings.label"), "span" );
        builder.row();
        
        JComponent comp = super.createFormControl();
        // The border of the inherited control is removed, and the control spans the full row under
        // the label.
        comp.setBorder(null);
        builder.add(comp, "span, growx");
        
        
        return builder.getForm();
    }
    
    private class ActionTableCellRenderer extends TranslatedTableCellRenderer {
        
        @Override
        public Component getTableCellRendererComponent(final JTable table,
                        final Object value, final boolean isSelected,
                        final boolean hasFocus, final int row, final int column) {
            // Reads the entry at this row from the master list to check its leading digits instead
            // of relying on the cell value alone.
            ClassOfServiceRoutingEntry entry = (ClassOfServiceRoutingEntry)getMasterEventList().getElementAt(row);
            String leadingDigits = entry.getLeadingDigits();
            Object value2 = value;
            // Null or empty leading digits show an empty action cell, whatever action is stored.
            if (leadingDigits == null || leadingDigits.length() == 0) {
                value2 = "";
            }
            
            return super.getTableCellRendererComponent(table, value2, isSelected, hasFocus, row, column);
        }
    }
}
