// Stand-in for Spring Rich Client: AbstractListBinding, a binding of a list-like control (combo box, list) whose
// choices are the selectable items (array, collection, list model or a value model holding one), filtered by a
// constraint and sorted by a comparator.
package org.springframework.richclient.form.binding.swing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.ListModel;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.form.binding.support.AbstractBinding;
import org.springframework.richclient.list.ComboBoxListModel;
import org.springframework.richclient.list.DynamicListModel;
import org.springframework.richclient.list.FilteredListModel;
import org.springframework.richclient.list.SortedListModel;

public abstract class AbstractListBinding extends AbstractBinding {

    private final JComponent control;

    private Object selectableItems;

    private Comparator comparator;

    private Constraint filter;

    protected AbstractListBinding(JComponent control, FormModel formModel, String formPropertyPath,
            Class requiredSourceClass) {
        super(formModel, formPropertyPath, requiredSourceClass);
        this.control = control;
    }

    /** The control (not yet bound until getControl() is called). */
    public JComponent getComponent() {
        return control;
    }

    public Object getSelectableItems() {
        return selectableItems;
    }

    public void setSelectableItems(Object selectableItems) {
        this.selectableItems = selectableItems;
    }

    public Comparator getComparator() {
        return comparator;
    }

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    public Constraint getFilter() {
        return filter;
    }

    public void setFilter(Constraint filter) {
        this.filter = filter;
    }

    protected final JComponent doBindControl() {
        doBindControl(createBindingListModel());
        return control;
    }

    /** Puts the list model of the choices into the control and hooks the control to the value model. */
    protected abstract void doBindControl(ListModel bindingModel);

    protected ListModel createBindingListModel() {
        Object items = selectableItems;
        if (items == null) {
            Class type = getPropertyType();
            items = type != null && type.isEnum() ? type.getEnumConstants() : new Object[0];
        }
        ListModel model;
        if (items instanceof ValueModel) {
            model = new DynamicListModel((ValueModel) items);
        } else if (items instanceof ListModel) {
            model = (ListModel) items;
        } else if (items instanceof Collection) {
            model = new ComboBoxListModel(new ArrayList((Collection) items));
        } else if (items instanceof Object[]) {
            model = new ComboBoxListModel(new ArrayList(Arrays.asList((Object[]) items)));
        } else {
            throw new IllegalArgumentException("Selectable items of type " + items.getClass().getName()
                    + " not supported for property " + getProperty());
        }
        if (filter != null) {
            model = new FilteredListModel(model, filter);
        }
        if (comparator != null) {
            model = new SortedListModel(model, comparator);
        }
        return model;
    }

    protected void enabledChanged() {
        control.setEnabled(isEnabled() && !isReadOnly());
    }

    protected void readOnlyChanged() {
        control.setEnabled(isEnabled() && !isReadOnly());
    }
}
