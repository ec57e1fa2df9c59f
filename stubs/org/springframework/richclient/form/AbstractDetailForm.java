// Stand-in for Spring Rich Client: AbstractDetailForm, the form that edits the element of a master list picked by
// the master form (by index); committing writes the element back into the list (or adds a new one).
package org.springframework.richclient.form;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.binding.value.support.ValueHolder;

public abstract class AbstractDetailForm extends AbstractForm {

    /** Nothing is being edited. */
    public static final int STATE_CLEAR = 0;

    public static final String EDIT_STATE_PROPERTY = "editState";

    /** A new object, not yet in the master list, is being edited. */
    public static final int STATE_CREATE = 1;

    /** An element of the master list is being edited. */
    public static final int STATE_EDIT = 2;

    private final ObservableList masterList;

    private final ValueHolder editingIndexHolder = new ValueHolder(Integer.valueOf(-1));

    private int editState = STATE_CLEAR;

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    protected AbstractDetailForm(FormModel formModel, String formId, ObservableList masterList) {
        super(formModel, formId);
        this.masterList = masterList;
    }

    protected AbstractDetailForm(HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder,
            ObservableList masterList) {
        super(parentFormModel, formId, childFormObjectHolder);
        this.masterList = masterList;
    }

    protected ObservableList getMasterList() {
        return masterList;
    }

    /** Holds the index (Integer) in the master list of the element being edited; -1 for none. */
    public ValueModel getEditingIndexHolder() {
        return editingIndexHolder;
    }

    public int getSelectedIndex() {
        return ((Integer) editingIndexHolder.getValue()).intValue();
    }

    /** Edits the element of the master list at the index; -1 edits nothing. */
    public void setSelectedIndex(int index) {
        if (index < 0 || index >= masterList.size()) {
            index = -1;
        }
        // the index first: listeners of the form object ask which row it is
        editingIndexHolder.setValue(Integer.valueOf(index));
        if (index >= 0) {
            setFormObject(masterList.get(index));
            setEditState(STATE_EDIT);
        } else {
            setEditState(STATE_CLEAR);
        }
    }

    public int getEditState() {
        return editState;
    }

    public void setEditState(int editState) {
        int old = this.editState;
        this.editState = editState;
        updateControlsForState();
        changeSupport.firePropertyChange(EDIT_STATE_PROPERTY, old, editState);
    }

    /** The form is enabled while it edits an object (new or from the list), disabled otherwise. */
    protected void updateControlsForState() {
        getFormModel().setEnabled(editState != STATE_CLEAR);
    }

    /** Listeners are told when the edit state changes. */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /** Starts editing a new object, added to the master list when committed. */
    public void setNewFormObject(Object newFormObject) {
        setFormObject(newFormObject);
        editingIndexHolder.setValue(Integer.valueOf(-1));
        setEditState(STATE_CREATE);
    }

    public boolean isEditingNewFormObject() {
        return editState == STATE_CREATE;
    }

    /** Commits the form model, then puts the object into the master list (telling the list's listeners). */
    public void commit() {
        super.commit();
        Object formObject = getFormObject();
        if (editState == STATE_CREATE) {
            masterList.add(formObject);
            editingIndexHolder.setValue(Integer.valueOf(masterList.size() - 1));
            setEditState(STATE_EDIT);
        } else if (editState == STATE_EDIT) {
            int index = getSelectedIndex();
            if (index >= 0 && index < masterList.size()) {
                masterList.set(index, formObject);
            }
        }
    }
}
