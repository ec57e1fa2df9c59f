// Stand-in for Spring Rich Client: DirtyTrackingValueModel, a value model that knows whether its value changed.
package org.springframework.binding.value.support;

import org.springframework.binding.value.PropertyChangePublisher;
import org.springframework.binding.value.ValueModel;

public interface DirtyTrackingValueModel extends ValueModel, PropertyChangePublisher {

    String DIRTY_PROPERTY = "dirty";

    boolean isDirty();

    /** Takes the current value as the clean one. */
    void clearDirty();

    /** Goes back to the clean value. */
    void revertToOriginal();
}
