/*
 * Shows a bound property as read-only text in a JLabel, using the display value of the property's
 * DisplayValueProvider. A null value shows empty text. A value of any other type logs an error and
 * leaves the label's text as it was. Enabled and read-only changes have no effect on the label.
 */
package com.welvotor.phoenix.common.ui.binding;

import com.welvotor.phoenix.model.DisplayValueProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

public class DisplayValueProviderLabelBinding extends CustomBinding {
    private static Log logger = LogFactory.getLog(DisplayValueProviderLabelBinding.class);
    
    private final JLabel component = new JLabel();

    public DisplayValueProviderLabelBinding(FormModel formModel, String formPropertyPath) {
        // No required type is given, so the type is checked only by the casts when a value is
        // shown.
        super(formModel, formPropertyPath, null);
    }

    protected JComponent doBindControl() {
        try {
            component.setText(getValue() == null ? "" : ((DisplayValueProvider)getValue()).getDisplayValue());
        } catch(ClassCastException e) {
            logger.error("DisplayValueProviderLabelBinding can only be used with values that implement DisplayValueProvider", e);
        }
        // Listens on the label for a property with the same name as the form property, and writes
        // the label's current text back as the form value.
        component.addPropertyChangeListener(getProperty(), new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                String text = component.getText();
                controlValueChanged(text);
            }
        });
        return component;
    }

    protected void enabledChanged() {
    }

    protected void readOnlyChanged() {
    }

    protected void valueModelChanged(Object newValue) {
        try {
            if (component != null)
                component.setText(newValue == null ? "" : ((DisplayValueProvider)newValue).getDisplayValue());
        } catch(ClassCastException e) {
            logger.error("DisplayValueProviderLabelBinding can only be used with values that implement DisplayValueProvider", e);
        }
    }
}
