/*
 * Shows an Icon property in a JLabel and writes the label's icon back when a label property named
 * after the form property changes. The label's enabled state follows the field's enabled and
 * read-only flags, and whichever of them changed last decides it.
 */
package com.welvotor.phoenix.common.ui.binding;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

public class IconLabelBinding extends CustomBinding {
    
    private final JLabel component = new JLabel();
    
    public IconLabelBinding(FormModel formModel, String formPropertyPath) {
        super(formModel, formPropertyPath, Icon.class);
    }

    @Override
    protected JComponent doBindControl() {
        component.setIcon((Icon)getValue());
        component.addPropertyChangeListener(getProperty(), new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                Icon icon = component.getIcon();
                controlValueChanged(icon);
            }
        });
        return component;
    }

    @Override
    protected void enabledChanged() {
        component.setEnabled(fieldMetadata.isEnabled());
    }

    @Override
    protected void readOnlyChanged() {
        component.setEnabled(!fieldMetadata.isReadOnly());
    }

    @Override
    protected void valueModelChanged(Object newValue) {
        // The icon is read from the value model again rather than from `newValue`, so the label
        // shows the model's current value.
        component.setIcon((Icon)getValue());
    }
}
