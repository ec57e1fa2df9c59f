// Stand-in for Spring Rich Client: AbstractValueModelWrapper, a value model that hands everything on to the one it wraps.
package org.springframework.binding.value.support;

import java.beans.PropertyChangeListener;

import org.springframework.binding.value.ValueModel;

public abstract class AbstractValueModelWrapper implements ValueModel, ValueModelWrapper {

    private final ValueModel wrappedModel;

    protected AbstractValueModelWrapper(ValueModel wrappedModel) {
        this.wrappedModel = wrappedModel;
    }

    public Object getValue() {
        return wrappedModel.getValue();
    }

    public void setValue(Object value) {
        wrappedModel.setValue(value);
    }

    public void setValueSilently(Object newValue, PropertyChangeListener listenerToSkip) {
        wrappedModel.setValueSilently(newValue, listenerToSkip);
    }

    public void addValueChangeListener(PropertyChangeListener listener) {
        wrappedModel.addValueChangeListener(listener);
    }

    public void removeValueChangeListener(PropertyChangeListener listener) {
        wrappedModel.removeValueChangeListener(listener);
    }

    public ValueModel getWrappedValueModel() {
        return wrappedModel;
    }

    public ValueModel getInnerMostWrappedValueModel() {
        return innerMost(wrappedModel);
    }

    static ValueModel innerMost(ValueModel model) {
        while (model instanceof ValueModelWrapper) {
            model = ((ValueModelWrapper) model).getWrappedValueModel();
        }
        return model;
    }
}
