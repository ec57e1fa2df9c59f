// Stand-in for Spring Rich Client: ComboBoxBinding, a combo box whose selection is the property's value (both
// ways); an empty selection value (if set) is shown first and stands for null. Without a renderer of its own, an
// enum constant shows the message "<enum class name>.<CONSTANT>", else "<CONSTANT>", else its toString().
package org.springframework.richclient.form.binding.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;


import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.plaf.UIResource;

import org.springframework.binding.form.FormModel;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.factory.DefaultComponentFactory;
import org.springframework.richclient.list.AbstractFilteredListModel;

public class ComboBoxBinding extends AbstractListBinding {

    private final JComboBox comboBox;

    private ListCellRenderer renderer;

    private ComboBoxEditor editor;

    private Object emptySelectionValue;

    private BoundComboBoxModel boundModel;

    public ComboBoxBinding(FormModel formModel, String formPropertyPath) {
        this(new JComboBox(), formModel, formPropertyPath, null);
    }

    public ComboBoxBinding(JComboBox comboBox, FormModel formModel, String formPropertyPath) {
        this(comboBox, formModel, formPropertyPath, null);
    }

    public ComboBoxBinding(JComboBox comboBox, FormModel formModel, String formPropertyPath,
            Class requiredSourceClass) {
        super(comboBox, formModel, formPropertyPath, requiredSourceClass);
        this.comboBox = comboBox;
    }

    public JComboBox getComboBox() {
        return comboBox;
    }

    public void setRenderer(ListCellRenderer renderer) {
        this.renderer = renderer;
        if (renderer != null) {
            comboBox.setRenderer(renderer);
        }
    }

    public ListCellRenderer getRenderer() {
        return renderer;
    }

    public void setEditor(ComboBoxEditor editor) {
        this.editor = editor;
        if (editor != null) {
            comboBox.setEditor(editor);
        }
    }

    public void setEmptySelectionValue(Object emptySelectionValue) {
        this.emptySelectionValue = emptySelectionValue;
        if (boundModel != null) {
            boundModel.contentsChanged(null);
        }
    }

    public Object getEmptySelectionValue() {
        return emptySelectionValue;
    }

    /** A combo box that the program hands in, bound without selectable items, keeps its own (even empty) items. */
    protected ListModel createBindingListModel() {
        if (getSelectableItems() == null && comboBox.getClientProperty(ComboBoxBinder.class) == null) {
            return comboBox.getModel();
        }
        return super.createBindingListModel();
    }

    protected void doBindControl(ListModel bindingModel) {
        boundModel = new BoundComboBoxModel(bindingModel);
        comboBox.setModel(boundModel);
        if (renderer == null && comboBox.getRenderer() instanceof UIResource) {
            comboBox.setRenderer(new DefaultComponentFactory.EnumListCellRenderer(
                    ApplicationServicesLocator.services().getService(MessageSourceAccessor.class)));
        }
    }

    private class BoundComboBoxModel extends AbstractFilteredListModel implements ComboBoxModel,
            PropertyChangeListener {

        BoundComboBoxModel(ListModel listModel) {
            super(listModel);
            getValueModel().addValueChangeListener(this);
        }

        public int getSize() {
            return super.getSize() + (emptySelectionValue != null ? 1 : 0);
        }

        public Object getElementAt(int index) {
            if (emptySelectionValue != null) {
                return index == 0 ? emptySelectionValue : super.getElementAt(index - 1);
            }
            return super.getElementAt(index);
        }

        public Object getSelectedItem() {
            Object value = getValue();
            return value == null && emptySelectionValue != null ? emptySelectionValue : value;
        }

        public void setSelectedItem(Object selectedItem) {
            if (selectedItem == emptySelectionValue) {
                selectedItem = null;
            }
            getValueModel().setValueSilently(selectedItem, this);
            fireContentsChanged(this, -1, -1);
        }

        public void contentsChanged(javax.swing.event.ListDataEvent e) {
            fireContentsChanged(this, -1, -1);
        }

        public void propertyChange(PropertyChangeEvent evt) {
            fireContentsChanged(this, -1, -1);
        }
    }
}
