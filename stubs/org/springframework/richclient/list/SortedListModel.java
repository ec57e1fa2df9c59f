// Stand-in for Spring Rich Client: SortedListModel, the elements of another list model in comparator order.
package org.springframework.richclient.list;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;

public class SortedListModel extends AbstractFilteredListModel {

    private final Comparator comparator;

    private final List<Integer> order = new ArrayList<Integer>();

    public SortedListModel(ListModel listModel, Comparator comparator) {
        super(listModel);
        this.comparator = comparator;
        sort();
    }

    private void sort() {
        order.clear();
        for (int i = 0; i < filteredModel.getSize(); i++) {
            order.add(i);
        }
        if (comparator != null) {
            order.sort((a, b) -> comparator.compare(filteredModel.getElementAt(a), filteredModel.getElementAt(b)));
        }
    }

    public int getSize() {
        return order.size();
    }

    public Object getElementAt(int index) {
        return filteredModel.getElementAt(order.get(index));
    }

    private void resort() {
        sort();
        fireContentsChanged(this, -1, -1);
    }

    public void contentsChanged(ListDataEvent e) {
        resort();
    }

    public void intervalAdded(ListDataEvent e) {
        resort();
    }

    public void intervalRemoved(ListDataEvent e) {
        resort();
    }
}
