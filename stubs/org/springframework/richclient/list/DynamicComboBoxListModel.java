// Stand-in for Spring Rich Client: DynamicComboBoxListModel, a combo box model whose selection is the value of a
// value model (both ways) and whose elements are the given items.
package org.springframework.richclient.list;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.springframework.binding.value.ValueModel;

public class DynamicComboBoxListModel extends ComboBoxListModel implements PropertyChangeListener {

    private final ValueModel selectedItemHolder;

    public DynamicComboBoxListModel(ValueModel selectedItemHolder, List items) {
        super(items != null ? items : new ArrayList());
        this.selectedItemHolder = selectedItemHolder;
        selectedItemHolder.addValueChangeListener(this);
    }

    public Object getSelectedItem() {
        return selectedItemHolder.getValue();
    }

    public void setSelectedItem(Object anItem) {
        selectedItemHolder.setValue(anItem);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        fireContentsChanged(-1);
    }
}
