// Stand-in for Spring Rich Client: FilteredListModel, shows the elements of another list model that pass a
// constraint; refilters when the other model changes or when an observable constraint tells of a change.
package org.springframework.richclient.list;

import java.util.Observable;
import java.util.Observer;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;

import org.springframework.core.closure.Constraint;

public class FilteredListModel extends AbstractFilteredListModel implements Observer {

    private Constraint constraint;

    // no initializer: the super constructor already refilters, before this class's field initializers run
    private int[] indexes;

    private int filteredSize;

    public FilteredListModel(ListModel listModel, Constraint constraint) {
        super(listModel);
        setConstraint(constraint);
    }

    public Constraint getConstraint() {
        return constraint;
    }

    public void setConstraint(Constraint constraint) {
        if (this.constraint instanceof Observable) {
            ((Observable) this.constraint).deleteObserver(this);
        }
        this.constraint = constraint;
        if (constraint instanceof Observable) {
            ((Observable) constraint).addObserver(this);
        }
        fireContentsChanged(this, -1, -1);
    }

    /** Works out again which elements of the other model pass the constraint. */
    protected void reallocateIndexes() {
        if (filteredModel == null) {
            return;
        }
        int size = filteredModel.getSize();
        if (indexes == null || indexes.length < size) {
            indexes = new int[size];
        }
        filteredSize = 0;
        for (int i = 0; i < size; i++) {
            if (constraint == null || constraint.test(filteredModel.getElementAt(i))) {
                indexes[filteredSize++] = i;
            }
        }
    }

    protected void fireContentsChanged(Object source, int index0, int index1) {
        reallocateIndexes();
        super.fireContentsChanged(source, -1, -1);
    }

    public int getSize() {
        return filteredSize;
    }

    public Object getElementAt(int index) {
        return filteredModel.getElementAt(indexes[index]);
    }

    /** The index in the underlying model of the element at the index of this model. */
    public int getElementIndex(int filteredIndex) {
        return indexes[filteredIndex];
    }

    public void contentsChanged(ListDataEvent e) {
        fireContentsChanged(this, -1, -1);
    }

    public void intervalAdded(ListDataEvent e) {
        fireContentsChanged(this, -1, -1);
    }

    public void intervalRemoved(ListDataEvent e) {
        fireContentsChanged(this, -1, -1);
    }

    public void update(Observable changed, Object arg) {
        fireContentsChanged(this, -1, -1);
    }
}
