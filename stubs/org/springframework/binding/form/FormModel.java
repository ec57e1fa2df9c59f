// Stand-in for Spring Rich Client: FormModel, the properties of a form object as value models.
package org.springframework.binding.form;

import java.util.Set;

import org.springframework.binding.value.PropertyChangePublisher;
import org.springframework.binding.value.ValueModel;

public interface FormModel extends PropertyChangePublisher {

    String DIRTY_PROPERTY = "dirty";

    String ENABLED_PROPERTY = "enabled";

    String READONLY_PROPERTY = "readOnly";

    String COMMITTABLE_PROPERTY = "committable";

    String getId();

    Object getFormObject();

    void setFormObject(Object formObject);

    /** The value model that holds the form object. */
    ValueModel getFormObjectHolder();

    /** The (buffered) value model of a property; a property path such as "a.b" or "map[key]" is accepted. */
    ValueModel getValueModel(String propertyPath);

    /**
     * The value model of a property as values of the target class: converted with the converters registered for
     * the property, else the value model itself.
     */
    ValueModel getValueModel(String propertyPath, Class targetClass);

    boolean hasValueModel(String propertyPath);

    FieldMetadata getFieldMetadata(String propertyPath);

    FieldFace getFieldFace(String propertyPath);

    /** The names of the fields this form model has value models for. */
    Set<String> getFieldNames();

    boolean isDirty();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isReadOnly();

    void setReadOnly(boolean readOnly);

    boolean isCommittable();

    /** Writes the buffered values into the form object. */
    void commit();

    /** Drops the buffered values. */
    void revert();

    void addCommitListener(CommitListener listener);

    void removeCommitListener(CommitListener listener);
}
