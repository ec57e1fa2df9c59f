// Stand-in for Spring Rich Client: FormModelPropertyAccessStrategy, the properties of a form object as the form model
// shows them (its value models, buffered values included); used to test rules against what the user entered.
package org.springframework.binding.form.support;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.PropertyMetadataAccessStrategy;
import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;

public class FormModelPropertyAccessStrategy implements PropertyAccessStrategy, PropertyMetadataAccessStrategy {

    private final FormModel formModel;

    public FormModelPropertyAccessStrategy(FormModel formModel) {
        this.formModel = formModel;
    }

    public ValueModel getPropertyValueModel(String propertyPath) {
        return formModel.getValueModel(propertyPath);
    }

    public Object getPropertyValue(String propertyPath) {
        return formModel.getValueModel(propertyPath).getValue();
    }

    public PropertyMetadataAccessStrategy getMetadataAccessStrategy() {
        return this;
    }

    public Object getDomainObject() {
        return formModel.getFormObject();
    }

    public ValueModel getDomainObjectHolder() {
        return formModel.getFormObjectHolder();
    }

    public Class getPropertyType(String propertyPath) {
        return formModel.getFieldMetadata(propertyPath).getPropertyType();
    }

    public boolean isReadable(String propertyPath) {
        return true;
    }

    public boolean isWriteable(String propertyPath) {
        FieldMetadata metadata = formModel.getFieldMetadata(propertyPath);
        return !metadata.isReadOnly();
    }
}
