package com.welvotor.phoenix.common.ui.binding;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

/**
 * Binding class for binding combo boxes that bind an ordered collection of
 * values to an index on the backend object.
 */
public class ComboBoxIndexBinding extends CustomBinding {

    private JComboBox comboBox = new JComboBox();

    public ComboBoxIndexBinding(final FormModel formModel, final String formPropertyPath, final Object[] selectableItems) {
        // The bound value is an Integer index into selectableItems.
        super(formModel, formPropertyPath, Integer.class);
        comboBox = new JComboBox(selectableItems);
    }

    @Override
    protected void valueModelChanged(final Object newValue) {
        final Integer newIndex = (Integer)newValue;
        if(comboBox != null) {
            // A null value or an index at or past the item count
            // clears the selection.
            if(newIndex != null && comboBox.getItemCount() > newIndex) {
                comboBox.setSelectedIndex(newIndex);
            } else {
                comboBox.setSelectedIndex(-1);
            }
        }
    }

    @Override
    protected JComponent doBindControl() {
        // The current value is applied before the listener is added, so the initial selection is
        // not written back.
        valueModelChanged(getValue());
        comboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                // Only the select event writes the selected index.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    controlValueChanged(comboBox.getSelectedIndex());
                }
            }
        });
        return comboBox;
    }

    @Override
    protected void enabledChanged() {
        comboBox.setEnabled(fieldMetadata.isEnabled() && !fieldMetadata.isReadOnly());
    }

    @Override
    protected void readOnlyChanged() {
        comboBox.setEnabled(fieldMetadata.isEnabled() && !fieldMetadata.isReadOnly());
    }

}
