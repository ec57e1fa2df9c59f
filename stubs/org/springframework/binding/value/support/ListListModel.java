// Stand-in for Spring Rich Client: ListListModel, a list (a copy of the java.util.List it is given) that is also a
// Swing list model and tells its list data listeners about each change made through it.
package org.springframework.binding.value.support;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ListListModel<E> extends AbstractList<E> implements ObservableList<E> {

    private final List<E> items;

    private final EventListenerList listeners = new EventListenerList();

    public ListListModel() {
        this(null);
    }

    public ListListModel(List<E> items) {
        this.items = items != null ? new ArrayList<E>(items) : new ArrayList<E>();
    }

    public E get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public E set(int index, E element) {
        E old = items.set(index, element);
        fire(ListDataEvent.CONTENTS_CHANGED, index, index);
        return old;
    }

    public void add(int index, E element) {
        items.add(index, element);
        fire(ListDataEvent.INTERVAL_ADDED, index, index);
    }

    public E remove(int index) {
        E old = items.remove(index);
        fire(ListDataEvent.INTERVAL_REMOVED, index, index);
        return old;
    }

    public int getSize() {
        return items.size();
    }

    public E getElementAt(int index) {
        return items.get(index);
    }

    /** Tells the listeners that the element at the index changed inside. */
    public void fireContentsChanged(int index) {
        fire(ListDataEvent.CONTENTS_CHANGED, index, index);
    }

    public void addListDataListener(ListDataListener l) {
        listeners.add(ListDataListener.class, l);
    }

    public void removeListDataListener(ListDataListener l) {
        listeners.remove(ListDataListener.class, l);
    }

    private void fire(int type, int index0, int index1) {
        ListDataEvent event = new ListDataEvent(this, type, index0, index1);
        for (ListDataListener l : listeners.getListeners(ListDataListener.class)) {
            switch (type) {
            case ListDataEvent.INTERVAL_ADDED:
                l.intervalAdded(event);
                break;
            case ListDataEvent.INTERVAL_REMOVED:
                l.intervalRemoved(event);
                break;
            default:
                l.contentsChanged(event);
            }
        }
    }
}
