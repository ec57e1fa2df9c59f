// Stand-in for Spring Rich Client: ValueModel, a holder of one value that tells listeners when the value changes.
package org.springframework.binding.value;

import java.beans.PropertyChangeListener;

public interface ValueModel {

    /** Name of the property in the change events a value model fires. */
    String VALUE_PROPERTY = "value";

    Object getValue();

    void setValue(Object newValue);

    /** Sets the value and tells every value change listener except the given one. */
    void setValueSilently(Object newValue, PropertyChangeListener listenerToSkip);

    void addValueChangeListener(PropertyChangeListener listener);

    void removeValueChangeListener(PropertyChangeListener listener);
}
