// Stand-in for Spring Rich Client: DynamicListModel, a list model holding the elements of the collection (or array)
// in a value model; it refills itself when that value changes.
package org.springframework.richclient.list;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.binding.value.ValueModel;

public class DynamicListModel extends ComboBoxListModel implements PropertyChangeListener {

    private final ValueModel listItemsValueModel;

    public DynamicListModel(ValueModel listItemsValueModel) {
        this.listItemsValueModel = listItemsValueModel;
        if (listItemsValueModel != null) {
            fill(listItemsValueModel.getValue());
            listItemsValueModel.addValueChangeListener(this);
        }
    }

    private void fill(Object items) {
        clear();
        if (items instanceof Collection) {
            addAll((Collection) items);
        } else if (items instanceof Object[]) {
            addAll(Arrays.asList((Object[]) items));
        }
        sort();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        fill(listItemsValueModel.getValue());
    }
}
