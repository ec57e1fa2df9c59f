// Stand-in for Spring Rich Client: AbstractPropertyChangePublisher, base for objects that fire property changes.
package org.springframework.binding.value.support;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.springframework.binding.value.PropertyChangePublisher;
import org.springframework.util.ObjectUtils;

public abstract class AbstractPropertyChangePublisher implements PropertyChangePublisher {

    private transient PropertyChangeSupport changeSupport;

    private PropertyChangeSupport support() {
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        return changeSupport;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (listener != null) {
            support().addPropertyChangeListener(listener);
        }
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        if (listener != null) {
            support().addPropertyChangeListener(propertyName, listener);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport != null && listener != null) {
            changeSupport.removePropertyChangeListener(listener);
        }
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        if (changeSupport != null && listener != null) {
            changeSupport.removePropertyChangeListener(propertyName, listener);
        }
    }

    public PropertyChangeListener[] getPropertyChangeListeners(String propertyName) {
        return changeSupport == null ? new PropertyChangeListener[0] : changeSupport.getPropertyChangeListeners(propertyName);
    }

    /** Fires when the values differ (equal values, null included, fire nothing). */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        if (changeSupport != null && hasChanged(oldValue, newValue)) {
            changeSupport.firePropertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
        }
    }

    protected void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        firePropertyChange(propertyName, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
    }

    protected void firePropertyChange(String propertyName, int oldValue, int newValue) {
        firePropertyChange(propertyName, Integer.valueOf(oldValue), Integer.valueOf(newValue));
    }

    protected void firePropertyChange(PropertyChangeEvent event) {
        if (changeSupport != null) {
            changeSupport.firePropertyChange(event);
        }
    }

    /** Whether the two values differ; arrays are compared by content. */
    protected boolean hasChanged(Object currentValue, Object proposedValue) {
        return !ObjectUtils.nullSafeEquals(currentValue, proposedValue);
    }
}
