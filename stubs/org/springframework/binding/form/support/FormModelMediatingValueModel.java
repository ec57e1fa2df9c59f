// Stand-in for Spring Rich Client: FormModelMediatingValueModel, sits between a form model and the value model of a
// property: tracks whether the value differs from the clean one, and can hold back value change events for a while.
package org.springframework.binding.form.support;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.AbstractValueModel;
import org.springframework.binding.value.support.DirtyTrackingValueModel;
import org.springframework.binding.value.support.ValueModelWrapper;

public class FormModelMediatingValueModel extends AbstractValueModel implements DirtyTrackingValueModel, ValueModelWrapper {

    private final ValueModel propertyValueModel;

    private final boolean trackDirty;

    private boolean deliverValueChangeEvents = true;

    private Object originalValue;

    private Object lastValue;

    private boolean dirty;

    private final PropertyChangeListener propertyChangeHandler = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (deliverValueChangeEvents) {
                Object oldValue = lastValue;
                lastValue = propertyValueModel.getValue();
                fireValueChange(oldValue, lastValue);
                updateDirtyState();
            }
        }
    };

    public FormModelMediatingValueModel(ValueModel propertyValueModel) {
        this(propertyValueModel, true);
    }

    public FormModelMediatingValueModel(ValueModel propertyValueModel, boolean trackDirty) {
        this.propertyValueModel = propertyValueModel;
        this.trackDirty = trackDirty;
        this.originalValue = propertyValueModel.getValue();
        this.lastValue = originalValue;
        propertyValueModel.addValueChangeListener(propertyChangeHandler);
    }

    public Object getValue() {
        return propertyValueModel.getValue();
    }

    /**
     * Sets the property's value; when the property already had it (set on the form object behind the form's back,
     * so it tells no change), the listeners are told of it here, as they still see the value they last got.
     */
    public void setValue(Object value) {
        propertyValueModel.setValue(value);
        if (deliverValueChangeEvents && hasValueChanged(lastValue, propertyValueModel.getValue())) {
            propertyChangeHandler.propertyChange(null);
        }
    }

    /**
     * While off, changes of the property pass on to no one and leave the dirty state alone; turning it on again
     * tells the listeners about the value as it is then.
     */
    public void setDeliverValueChangeEvents(boolean deliverValueChangeEvents) {
        boolean wasOff = !this.deliverValueChangeEvents;
        this.deliverValueChangeEvents = deliverValueChangeEvents;
        if (deliverValueChangeEvents && wasOff) {
            Object oldValue = lastValue;
            lastValue = propertyValueModel.getValue();
            fireValueChange(oldValue, lastValue);
            updateDirtyState();
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        originalValue = propertyValueModel.getValue();
        updateDirtyState();
    }

    public void revertToOriginal() {
        setValue(originalValue);
    }

    private void updateDirtyState() {
        boolean old = dirty;
        dirty = trackDirty && hasValueChanged(originalValue, propertyValueModel.getValue());
        firePropertyChange(DIRTY_PROPERTY, old, dirty);
    }

    public ValueModel getWrappedValueModel() {
        return propertyValueModel;
    }

    public ValueModel getInnerMostWrappedValueModel() {
        ValueModel model = propertyValueModel;
        while (model instanceof ValueModelWrapper) {
            model = ((ValueModelWrapper) model).getWrappedValueModel();
        }
        return model;
    }
}
