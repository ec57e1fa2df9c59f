/*
 * Supplies the columns for a table binding and builds each cell's binding: the column count and
 * each column's property come from the array given to setColumnProperties, which must be set
 * before either is read. createColumnBinding asks the given factory for a binding, then fits its
 * control for use as a cell.
 */
package com.welvotor.phoenix.common.ui.binding;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class TableBindingHelper {

    private String[] columnProperties;


    public final void setColumnProperties(String[] columnProperties) {
        this.columnProperties = columnProperties;
    }


    public final String[] getColumnProperties() {
        return columnProperties;
    }


    public int getColumnCount() {
        return columnProperties.length;
    }


    /**
     * The form model argument is ignored; with properties {"name","age"}, column 1 gives "age",
     * and an index outside the array throws.
     */
    public String getColumnProperty(FormModel formModel, int column) {
        return columnProperties[column];
    }


    public Binding createColumnBinding(FormModel formModel, BindingFactory bindingFactory, String fieldName) {
        Binding binding = bindingFactory.createBinding(fieldName);
        updateBindingControl(binding.getControl());
        return binding;
    }


    /**
     * Clearing the preferred size drops any fixed size on the control; combo boxes are made
     * transparent, others opaque with the look-and-feel's unfocused cell border when one is
     * defined.
     */
    protected final void updateBindingControl(JComponent component) {
        component.setPreferredSize(null);
        if (component instanceof JComboBox) {
            component.setOpaque(false);
        } else {
            component.setOpaque(true);
            Border border = UIManager.getBorder("Table.cellNoFocusBorder");
            if (border != null) {
                component.setBorder(border);
            }
        }
    }

}
