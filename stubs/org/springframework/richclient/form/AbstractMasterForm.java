// Stand-in for Spring Rich Client: AbstractMasterForm, a form that edits the list of beans held by a property of
// its parent form model: the subclass shows the list (e.g. in a table, filtered or sorted); the detail form edits the
// list as shown, and the bean selected there is handed to it by its row. Changes of the list are written back to the
// parent's property.
package org.springframework.richclient.form;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import org.springframework.beans.BeanUtils;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableEventList;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.binding.value.support.ValueHolder;

public abstract class AbstractMasterForm extends AbstractForm {

    private final HierarchicalFormModel parentFormModel;

    private final String property;

    private final Class detailType;

    private final ValueModel propertyValueModel;

    private final EventList rootList = new BasicEventList();

    private final ObservableEventList masterList = new ObservableEventListAdapter(rootList);

    private ObservableEventList shownList;

    private AbstractDetailForm detailForm;

    private boolean synchronizing;

    private final ListSelectionListener selectionHandler = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                onSelectionChange();
            }
        }
    };

    private final PropertyChangeListener propertyListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (!synchronizing) {
                fillRootList();
                handleExternalRootEventListChange();
            }
        }
    };

    protected AbstractMasterForm(HierarchicalFormModel parentFormModel, String property, String formId, Class detailType) {
        super(formId);
        this.parentFormModel = parentFormModel;
        this.property = property;
        this.detailType = detailType;
        this.propertyValueModel = parentFormModel.getValueModel(property);
        fillRootList();
        propertyValueModel.addValueChangeListener(propertyListener);
        // In this stub each change of the list is written to the parent's property at once. Spring
        // Rich Client buffers the list in the child form model and writes it back only on commit.
        masterList.addListEventListener(new ListEventListener() {
            public void listChanged(ListEvent listChanges) {
                writeBackToProperty();
            }
        });
        ValidatingFormModel masterFormModel = FormModelHelper.createChildFormModel(parentFormModel, formId,
                new ValueHolder(masterList));
        setFormModel(masterFormModel);
    }

    private void fillRootList() {
        Object value = propertyValueModel.getValue();
        synchronizing = true;
        try {
            rootList.clear();
            if (value instanceof Collection) {
                rootList.addAll((Collection) value);
            } else if (value instanceof Object[]) {
                rootList.addAll(Arrays.asList((Object[]) value));
            }
        } finally {
            synchronizing = false;
        }
    }

    /** Puts the list, as the property's type (array, set or list), into the parent's property. */
    private void writeBackToProperty() {
        if (synchronizing) {
            return;
        }
        Object old = propertyValueModel.getValue();
        Object newValue;
        if (old instanceof Object[]) {
            newValue = masterList.toArray((Object[]) java.lang.reflect.Array.newInstance(
                    old.getClass().getComponentType(), masterList.size()));
        } else if (old instanceof Set) {
            newValue = new LinkedHashSet(masterList);
        } else {
            newValue = new ArrayList(masterList);
        }
        synchronizing = true;
        try {
            propertyValueModel.setValue(newValue);
        } finally {
            synchronizing = false;
        }
    }

    protected HierarchicalFormModel getParentFormModel() {
        return parentFormModel;
    }

    protected String getProperty() {
        return property;
    }

    /** The value model of the parent's property holding the collection. */
    public ValueModel getCollectionValueModel() {
        return propertyValueModel;
    }

    public Class getDetailType() {
        return detailType;
    }

    /** The list being edited (all elements, as held by the property). */
    protected ObservableEventList getRootEventList() {
        return masterList;
    }

    /** The list as shown (the installed one, e.g. filtered or sorted); all elements until one is installed. */
    public ObservableEventList getMasterEventList() {
        return shownList != null ? shownList : masterList;
    }

    /** The list as shown (e.g. filtered or sorted); selected rows are indexes into it. */
    protected void installEventList(EventList eventList) {
        this.shownList = eventList instanceof ObservableEventList ? (ObservableEventList) eventList
                : new ObservableEventListAdapter(eventList);
    }

    public AbstractDetailForm getDetailForm() {
        if (detailForm == null) {
            detailForm = createDetailForm(getFormModel(), new ValueHolder(newDetailObject()), getMasterEventList());
        }
        return detailForm;
    }

    protected void setDetailForm(AbstractDetailForm detailForm) {
        this.detailForm = detailForm;
    }

    protected ValidatingFormModel getDetailFormModel() {
        return getDetailForm().getFormModel();
    }

    private Object newDetailObject() {
        try {
            return BeanUtils.instantiateClass(detailType);
        } catch (RuntimeException e) {
            return null;
        }
    }

    protected abstract AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel,
            ValueModel valueHolder, ObservableList masterList);

    /** Hook to set up the form (sorting, filtering) before its control is made. */
    protected void configure() {
    }

    protected abstract ListSelectionModel getSelectionModel();

    protected ListSelectionListener getSelectionHandler() {
        return selectionHandler;
    }

    protected void installSelectionHandler() {
        ListSelectionModel selectionModel = getSelectionModel();
        if (selectionModel != null) {
            selectionModel.addListSelectionListener(getSelectionHandler());
        }
    }

    protected void uninstallSelectionHandler() {
        ListSelectionModel selectionModel = getSelectionModel();
        if (selectionModel != null) {
            selectionModel.removeListSelectionListener(getSelectionHandler());
        }
    }

    /** Commits the detail form (if it has changes and no errors), then edits the newly selected row's element. */
    private void onSelectionChange() {
        ListSelectionModel selectionModel = getSelectionModel();
        int row = selectionModel.getMinSelectionIndex();
        AbstractDetailForm detail = getDetailForm();
        if (detail.getSelectedIndex() >= 0 && detail.isDirty() && !detail.hasErrors()) {
            detail.commit();
        }
        detail.setSelectedIndex(row);
        updateControlsForState();
    }

    /** Hook run when the controls must follow the state (selection, list contents). */
    protected void updateControlsForState() {
    }

    /** Hook run before the detail form starts on a new object. */
    public void creatingNewObject() {
    }

    /** Hook run when the parent's property got another list from outside this form. */
    protected void handleExternalRootEventListChange() {
    }

    /** The popup menu of the master list; none by default. */
    protected JPopupMenu getPopupMenu() {
        return null;
    }

    public boolean hasErrors() {
        return super.hasErrors() || (detailForm != null && detailForm.hasErrors());
    }
}
