// Stand-in for Spring Rich Client: CustomBinding, a binding whose subclass moves values between its own control
// and the property's value model.
package org.springframework.richclient.form.binding.support;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.springframework.binding.form.FormModel;

public abstract class CustomBinding extends AbstractBinding {

    private final PropertyChangeListener valueModelListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            valueModelChanged(evt.getNewValue());
        }
    };

    protected CustomBinding(FormModel formModel, String formPropertyPath, Class requiredSourceClass) {
        super(formModel, formPropertyPath, requiredSourceClass);
        getValueModel().addValueChangeListener(valueModelListener);
    }

    /** Called when the value model changes other than through controlValueChanged. */
    protected abstract void valueModelChanged(Object newValue);

    /** Puts the control's new value into the value model (without calling valueModelChanged back). */
    protected final void controlValueChanged(Object newValue) {
        getValueModel().setValueSilently(newValue, valueModelListener);
    }
}
