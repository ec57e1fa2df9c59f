// Stand-in for Spring Rich Client: ComboBoxListModel, an editable list (java.util.List) that is a combo box model,
// optionally kept sorted by a comparator.
package org.springframework.richclient.list;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.ComboBoxModel;

import org.springframework.binding.value.support.ListListModel;

public class ComboBoxListModel extends ListListModel implements ComboBoxModel {

    private Comparator comparator;

    private Object selectedItem;

    public ComboBoxListModel() {
        this(new ArrayList());
    }

    public ComboBoxListModel(List items) {
        this(items, null);
    }

    public ComboBoxListModel(List items, Comparator comparator) {
        super(items);
        setComparator(comparator);
    }

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
        sort();
    }

    /** Sorts the elements by the comparator (no-op without one) and tells the listeners. */
    public void sort() {
        if (comparator != null && size() > 1) {
            List sorted = new ArrayList(this);
            sorted.sort(comparator);
            for (int i = 0; i < sorted.size(); i++) {
                if (get(i) != sorted.get(i)) {
                    set(i, sorted.get(i));
                }
            }
        }
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Object anItem) {
        if (selectedItem != null ? !selectedItem.equals(anItem) : anItem != null) {
            selectedItem = anItem;
            fireContentsChanged(-1);
        }
    }
}
