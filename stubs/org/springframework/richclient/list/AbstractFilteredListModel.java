// Stand-in for Spring Rich Client: AbstractFilteredListModel, a list model over another one that passes its
// elements and change events on; subclasses change what it shows.
package org.springframework.richclient.list;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public abstract class AbstractFilteredListModel extends AbstractListModel implements ListDataListener {

    protected ListModel filteredModel;

    public AbstractFilteredListModel(ListModel filteredModel) {
        setFilteredModel(filteredModel);
    }

    public ListModel getFilteredModel() {
        return filteredModel;
    }

    public void setFilteredModel(ListModel filteredModel) {
        if (this.filteredModel != null) {
            this.filteredModel.removeListDataListener(this);
        }
        this.filteredModel = filteredModel;
        filteredModel.addListDataListener(this);
        fireContentsChanged(this, -1, -1);
    }

    public int getSize() {
        return filteredModel.getSize();
    }

    public Object getElementAt(int index) {
        return filteredModel.getElementAt(index);
    }

    public void contentsChanged(ListDataEvent e) {
        fireContentsChanged(this, e.getIndex0(), e.getIndex1());
    }

    public void intervalAdded(ListDataEvent e) {
        fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
    }

    public void intervalRemoved(ListDataEvent e) {
        fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
    }
}
