// Stand-in for Spring Rich Client: DefaultFieldMetadata, the state of one field of a form model: dirty (from its dirty
// tracking value model), enabled and read-only (its own state and that of the form model), type and user metadata.
package org.springframework.binding.form.support;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.support.AbstractPropertyChangePublisher;
import org.springframework.binding.value.support.DirtyTrackingValueModel;

public class DefaultFieldMetadata extends AbstractPropertyChangePublisher implements FieldMetadata {

    private final FormModel formModel;

    private final DirtyTrackingValueModel valueModel;

    private final Class propertyType;

    private final boolean forceReadOnly;

    private final Map userMetadata;

    private boolean enabled = true;

    private boolean readOnly;

    private boolean oldEnabled;

    private boolean oldReadOnly;

    private boolean oldDirty;

    public DefaultFieldMetadata(FormModel formModel, DirtyTrackingValueModel valueModel, Class propertyType,
            boolean forceReadOnly, Map userMetadata) {
        this.formModel = formModel;
        this.valueModel = valueModel;
        this.propertyType = propertyType;
        this.forceReadOnly = forceReadOnly;
        this.userMetadata = userMetadata != null ? userMetadata : new HashMap();
        this.oldEnabled = isEnabled();
        this.oldReadOnly = isReadOnly();
        this.oldDirty = isDirty();
        valueModel.addPropertyChangeListener(DirtyTrackingValueModel.DIRTY_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                boolean dirty = isDirty();
                boolean wasDirty = oldDirty;
                oldDirty = dirty;
                firePropertyChange(DIRTY_PROPERTY, wasDirty, dirty);
            }
        });
        PropertyChangeListener formStateHandler = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateState();
            }
        };
        formModel.addPropertyChangeListener(FormModel.ENABLED_PROPERTY, formStateHandler);
        formModel.addPropertyChangeListener(FormModel.READONLY_PROPERTY, formStateHandler);
    }

    private void updateState() {
        boolean nowEnabled = isEnabled();
        boolean nowReadOnly = isReadOnly();
        boolean wasEnabled = oldEnabled;
        boolean wasReadOnly = oldReadOnly;
        oldEnabled = nowEnabled;
        oldReadOnly = nowReadOnly;
        firePropertyChange(ENABLED_PROPERTY, wasEnabled, nowEnabled);
        firePropertyChange(READ_ONLY_PROPERTY, wasReadOnly, nowReadOnly);
    }

    DirtyTrackingValueModel getDirtyTrackingValueModel() {
        return valueModel;
    }

    public Class getPropertyType() {
        return propertyType;
    }

    public boolean isDirty() {
        return valueModel.isDirty();
    }

    public boolean isEnabled() {
        return enabled && formModel.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateState();
    }

    public boolean isReadOnly() {
        return forceReadOnly || readOnly || formModel.isReadOnly();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        updateState();
    }

    public Object getUserMetadata(String key) {
        return userMetadata.get(key);
    }

    /** The user metadata itself (changes to the map are kept). */
    public Map getAllUserMetadata() {
        return userMetadata;
    }

    public void setUserMetadata(String key, Object value) {
        userMetadata.put(key, value);
    }
}
