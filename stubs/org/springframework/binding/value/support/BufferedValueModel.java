// Stand-in for Spring Rich Client: BufferedValueModel, keeps the values set on it until commit writes them
// into the wrapped value model (revert drops them).
package org.springframework.binding.value.support;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.springframework.binding.value.ValueModel;

public class BufferedValueModel extends AbstractValueModel implements ValueModelWrapper {

    public static final String BUFFERING_PROPERTY = "buffering";

    private final ValueModel wrappedModel;

    private final PropertyChangeListener wrappedChangeHandler = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            // the wrapped value shows through only while nothing is buffered
            if (!buffering) {
                fireValueChange(evt.getOldValue(), evt.getNewValue());
            }
        }
    };

    private Object bufferedValue;

    private boolean buffering;

    public BufferedValueModel(ValueModel wrappedModel) {
        this.wrappedModel = wrappedModel;
        wrappedModel.addValueChangeListener(wrappedChangeHandler);
    }

    public Object getValue() {
        return buffering ? bufferedValue : wrappedModel.getValue();
    }

    public void setValue(Object value) {
        Object oldValue = getValue();
        bufferedValue = value;
        setBuffering(true);
        fireValueChange(oldValue, value);
    }

    public boolean isBuffering() {
        return buffering;
    }

    private void setBuffering(boolean buffering) {
        boolean old = this.buffering;
        this.buffering = buffering;
        firePropertyChange(BUFFERING_PROPERTY, old, buffering);
    }

    /** Writes the buffered value into the wrapped value model. */
    public void commit() {
        if (buffering) {
            Object value = bufferedValue;
            wrappedModel.setValueSilently(value, wrappedChangeHandler);
            bufferedValue = null;
            setBuffering(false);
            // a wrapped model that changes the value it is given (conversion) shows its own value
            fireValueChange(value, wrappedModel.getValue());
        }
    }

    /** Drops the buffered value: the wrapped value shows again. */
    public void revert() {
        if (buffering) {
            Object oldValue = bufferedValue;
            bufferedValue = null;
            setBuffering(false);
            fireValueChange(oldValue, wrappedModel.getValue());
        }
    }

    public ValueModel getWrappedValueModel() {
        return wrappedModel;
    }

    public ValueModel getInnerMostWrappedValueModel() {
        return AbstractValueModelWrapper.innerMost(wrappedModel);
    }
}
