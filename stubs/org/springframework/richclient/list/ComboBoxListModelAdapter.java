// Stand-in for Spring Rich Client: ComboBoxListModelAdapter, a list model seen as a combo box model.
package org.springframework.richclient.list;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;

public class ComboBoxListModelAdapter extends AbstractFilteredListModel implements ComboBoxModel {

    private Object selectedItem;

    public ComboBoxListModelAdapter(ListModel listModel) {
        super(listModel);
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Object anItem) {
        if (selectedItem != null ? !selectedItem.equals(anItem) : anItem != null) {
            selectedItem = anItem;
            fireContentsChanged(this, -1, -1);
        }
    }
}
