// Stand-in for Spring Rich Client: FieldMetadata, the state of one field of a form model.
package org.springframework.binding.form;

import java.util.Map;

import org.springframework.binding.value.PropertyChangePublisher;

public interface FieldMetadata extends PropertyChangePublisher {

    String DIRTY_PROPERTY = "dirty";

    String ENABLED_PROPERTY = "enabled";

    String READ_ONLY_PROPERTY = "readOnly";

    Class getPropertyType();

    boolean isDirty();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isReadOnly();

    void setReadOnly(boolean readOnly);

    Object getUserMetadata(String key);

    Map getAllUserMetadata();
}
