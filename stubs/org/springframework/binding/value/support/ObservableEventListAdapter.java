// Stand-in for Spring Rich Client: an ObservableEventList over a GlazedLists EventList: the changes of the source
// list pass on to list event listeners (GlazedLists) and to list data listeners (Swing).
package org.springframework.binding.value.support;

import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.event.ListEvent;

public class ObservableEventListAdapter<E> extends TransformedList<E, E> implements ObservableEventList<E> {

    private final EventListenerList dataListeners = new EventListenerList();

    public ObservableEventListAdapter(EventList<E> source) {
        super(source);
        source.addListEventListener(this);
    }

    protected boolean isWritable() {
        return true;
    }

    public void listChanged(ListEvent<E> listChanges) {
        ListEvent<E> dataChanges = listChanges.copy();
        updates.forwardEvent(listChanges);
        while (dataChanges.next()) {
            int index = dataChanges.getIndex();
            switch (dataChanges.getType()) {
            case ListEvent.INSERT:
                fire(ListDataEvent.INTERVAL_ADDED, index);
                break;
            case ListEvent.DELETE:
                fire(ListDataEvent.INTERVAL_REMOVED, index);
                break;
            default:
                fire(ListDataEvent.CONTENTS_CHANGED, index);
            }
        }
    }

    public int getSize() {
        return size();
    }

    public E getElementAt(int index) {
        return get(index);
    }

    public void addListDataListener(ListDataListener l) {
        dataListeners.add(ListDataListener.class, l);
    }

    public void removeListDataListener(ListDataListener l) {
        dataListeners.remove(ListDataListener.class, l);
    }

    private void fire(int type, int index) {
        ListDataEvent event = new ListDataEvent(this, type, index, index);
        for (ListDataListener l : dataListeners.getListeners(ListDataListener.class)) {
            if (type == ListDataEvent.INTERVAL_ADDED) {
                l.intervalAdded(event);
            } else if (type == ListDataEvent.INTERVAL_REMOVED) {
                l.intervalRemoved(event);
            } else {
                l.contentsChanged(event);
            }
        }
    }
}
