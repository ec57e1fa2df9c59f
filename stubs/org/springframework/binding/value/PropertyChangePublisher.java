// Stand-in for Spring Rich Client: PropertyChangePublisher, an object that tells listeners about property changes.
package org.springframework.binding.value;

import java.beans.PropertyChangeListener;

public interface PropertyChangePublisher {

    void addPropertyChangeListener(PropertyChangeListener listener);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
