// Stand-in for Spring Rich Client: the observable event list of a master form: a GlazedLists event list (edits go
// to the source list) that is also a Swing list model telling its list data listeners about each change.
package org.springframework.richclient.form;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.event.ListEvent;

import org.springframework.binding.value.support.ObservableEventList;

class ObservableEventListAdapter<E> extends TransformedList<E, E> implements ObservableEventList<E> {

    private final EventListenerList listDataListeners = new EventListenerList();

    ObservableEventListAdapter(EventList<E> source) {
        super(source);
        source.addListEventListener(this);
    }

    protected boolean isWritable() {
        return true;
    }

    public void listChanged(ListEvent<E> listChanges) {
        List<int[]> changes = new ArrayList<int[]>();
        while (listChanges.next()) {
            changes.add(new int[] { listChanges.getType(), listChanges.getIndex() });
        }
        listChanges.reset();
        updates.forwardEvent(listChanges);
        for (int[] change : changes) {
            int type = change[0] == ListEvent.INSERT ? ListDataEvent.INTERVAL_ADDED
                    : change[0] == ListEvent.DELETE ? ListDataEvent.INTERVAL_REMOVED : ListDataEvent.CONTENTS_CHANGED;
            ListDataEvent event = new ListDataEvent(this, type, change[1], change[1]);
            for (ListDataListener l : listDataListeners.getListeners(ListDataListener.class)) {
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

    public int getSize() {
        return size();
    }

    public E getElementAt(int index) {
        return get(index);
    }

    public void addListDataListener(ListDataListener l) {
        listDataListeners.add(ListDataListener.class, l);
    }

    public void removeListDataListener(ListDataListener l) {
        listDataListeners.remove(ListDataListener.class, l);
    }
}
