// Stand-in for Spring Rich Client: AbstractValueModel, base of value models; fires "value" changes.
package org.springframework.binding.value.support;

import java.beans.PropertyChangeListener;

import org.springframework.binding.value.ValueModel;

public abstract class AbstractValueModel extends AbstractPropertyChangePublisher implements ValueModel {

    public void addValueChangeListener(PropertyChangeListener listener) {
        addPropertyChangeListener(VALUE_PROPERTY, listener);
    }

    public void removeValueChangeListener(PropertyChangeListener listener) {
        removePropertyChangeListener(VALUE_PROPERTY, listener);
    }

    public void setValueSilently(Object newValue, PropertyChangeListener listenerToSkip) {
        int skipped = 0;
        if (listenerToSkip != null) {
            for (PropertyChangeListener l : getPropertyChangeListeners(VALUE_PROPERTY)) {
                if (l == listenerToSkip) {
                    skipped++;
                }
            }
            for (int i = 0; i < skipped; i++) {
                removeValueChangeListener(listenerToSkip);
            }
        }
        try {
            setValue(newValue);
        } finally {
            for (int i = 0; i < skipped; i++) {
                addValueChangeListener(listenerToSkip);
            }
        }
    }

    /** Tells the value change listeners, if the value really changed. */
    protected void fireValueChange(Object oldValue, Object newValue) {
        firePropertyChange(VALUE_PROPERTY, oldValue, newValue);
    }

    protected void fireValueChange(boolean oldValue, boolean newValue) {
        fireValueChange(Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
    }

    protected void fireValueChange(int oldValue, int newValue) {
        fireValueChange(Integer.valueOf(oldValue), Integer.valueOf(newValue));
    }

    protected boolean hasValueChanged(Object oldValue, Object newValue) {
        return hasChanged(oldValue, newValue);
    }

    public String toString() {
        return getClass().getSimpleName() + "[value=" + getValue() + "]";
    }
}
