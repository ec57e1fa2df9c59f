// Stand-in for Spring Rich Client: ListSelectionListenerSupport, a selection listener that tells the subclass
// whether nothing, one index or several indexes are selected (once the selection has settled).
package org.springframework.richclient.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class ListSelectionListenerSupport implements ListSelectionListener {

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        ListSelectionModel selectionModel = getSelectionModel(e.getSource());
        if (selectionModel == null || selectionModel.isSelectionEmpty()) {
            onNoSelection();
            return;
        }
        List<Integer> selected = new ArrayList<Integer>();
        for (int i = selectionModel.getMinSelectionIndex(); i <= selectionModel.getMaxSelectionIndex(); i++) {
            if (selectionModel.isSelectedIndex(i)) {
                selected.add(i);
            }
        }
        if (selected.size() == 1) {
            onSingleSelection(selected.get(0));
        } else {
            int[] indexes = new int[selected.size()];
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = selected.get(i);
            }
            onMultiSelection(indexes);
        }
    }

    private static ListSelectionModel getSelectionModel(Object source) {
        if (source instanceof ListSelectionModel) {
            return (ListSelectionModel) source;
        }
        if (source instanceof JTable) {
            return ((JTable) source).getSelectionModel();
        }
        if (source instanceof JList) {
            return ((JList) source).getSelectionModel();
        }
        return null;
    }

    protected void onNoSelection() {
    }

    protected void onSingleSelection(int index) {
    }

    protected void onMultiSelection(int[] indexes) {
    }
}
