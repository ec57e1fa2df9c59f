// Stand-in for Spring Rich Client: ListBinding, a list whose selection is the property's value (both ways): one
// item for single selection, an array or collection (of the property's type) for multiple selection. Given no
// selectable items, a list of a collection or array property shows the property's own items instead.
package org.springframework.richclient.form.binding.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.list.DynamicListModel;

public class ListBinding extends AbstractListBinding {

    private final JList list;

    private Integer selectionMode;

    private ListCellRenderer renderer;

    private boolean updating;

    private final PropertyChangeListener valueModelListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            updateSelectedItemsFromValueModel();
        }
    };

    public ListBinding(JList list, FormModel formModel, String formPropertyPath, Class requiredSourceClass) {
        super(list, formModel, formPropertyPath, requiredSourceClass);
        this.list = list;
    }

    public JList getList() {
        return list;
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = Integer.valueOf(selectionMode);
        list.setSelectionMode(selectionMode);
    }

    /** The mode set, else multiple selection for array and collection properties and single selection otherwise. */
    public int getSelectionMode() {
        if (selectionMode != null) {
            return selectionMode.intValue();
        }
        return isMultiValued() ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION;
    }

    private boolean isMultiValued() {
        Class type = getPropertyType();
        return type != null && (type.isArray() || Collection.class.isAssignableFrom(type));
    }

    public void setRenderer(ListCellRenderer renderer) {
        this.renderer = renderer;
        if (renderer != null) {
            list.setCellRenderer(renderer);
        }
    }

    public ListCellRenderer getRenderer() {
        return renderer;
    }

    /** Without selectable items, a list of a collection or array property shows the property's own items. */
    private boolean listsOwnItems() {
        return getSelectableItems() == null && isMultiValued();
    }

    protected ListModel createBindingListModel() {
        if (listsOwnItems()) {
            return new DynamicListModel(getValueModel());
        }
        return super.createBindingListModel();
    }

    protected void doBindControl(ListModel bindingModel) {
        list.setModel(bindingModel);
        if (listsOwnItems()) {
            // the items are the property's value: there is no selection to put in it
            return;
        }
        list.setSelectionMode(getSelectionMode());
        updateSelectedItemsFromValueModel();
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting() && !updating) {
                    updateSelectedItemsFromSelectionModel();
                }
            }
        });
        getValueModel().addValueChangeListener(valueModelListener);
        bindingModel.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                updateSelectedItemsFromValueModel();
            }

            public void intervalRemoved(ListDataEvent e) {
                updateSelectedItemsFromValueModel();
            }

            public void contentsChanged(ListDataEvent e) {
                updateSelectedItemsFromValueModel();
            }
        });
    }

    /** Selects in the list the items of the property's value. */
    protected void updateSelectedItemsFromValueModel() {
        Object value = getValue();
        Object[] values;
        if (value == null) {
            values = new Object[0];
        } else if (getSelectionMode() == ListSelectionModel.SINGLE_SELECTION && !isMultiValued()) {
            values = new Object[] { value };
        } else {
            values = (Object[]) convertValue(value, Object[].class);
        }
        boolean wasUpdating = updating;
        updating = true;
        try {
            list.setSelectedIndices(determineValueIndexes(values));
        } finally {
            updating = wasUpdating;
        }
    }

    /** Puts the list's selected items into the property's value. */
    protected void updateSelectedItemsFromSelectionModel() {
        Object newValue;
        if (isMultiValued()) {
            List selected = list.getSelectedValuesList();
            newValue = convertValue(selected, getPropertyType());
        } else {
            newValue = list.getSelectedValue();
        }
        getValueModel().setValueSilently(newValue, valueModelListener);
    }

    /** The indexes in the list model of the given values (values not in the list are left out). */
    protected int[] determineValueIndexes(Object[] values) {
        ListModel model = list.getModel();
        List<Integer> indexes = new ArrayList<Integer>();
        for (Object value : values) {
            for (int i = 0; i < model.getSize(); i++) {
                Object element = model.getElementAt(i);
                if (value == null ? element == null : value.equals(element)) {
                    indexes.add(i);
                    break;
                }
            }
        }
        int[] result = new int[indexes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = indexes.get(i);
        }
        return result;
    }
}
