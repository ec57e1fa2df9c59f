// Stand-in for Spring Rich Client: FilteredComboBoxListModel, a filtered combo box model; the selection is that
// of the underlying combo box model when it is one.
package org.springframework.richclient.list;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;

import org.springframework.core.closure.Constraint;

public class FilteredComboBoxListModel extends FilteredListModel implements ComboBoxModel {

    private Object selectedItem;

    public FilteredComboBoxListModel(ListModel listModel, Constraint constraint) {
        super(listModel, constraint);
    }

    protected ComboBoxModel getComboBoxModel() {
        return (ComboBoxModel) filteredModel;
    }

    public Object getSelectedItem() {
        if (filteredModel instanceof ComboBoxModel) {
            return ((ComboBoxModel) filteredModel).getSelectedItem();
        }
        return selectedItem;
    }

    public void setSelectedItem(Object anItem) {
        if (filteredModel instanceof ComboBoxModel) {
            ((ComboBoxModel) filteredModel).setSelectedItem(anItem);
        } else {
            selectedItem = anItem;
        }
        fireContentsChanged(this, -1, -1);
    }
}
