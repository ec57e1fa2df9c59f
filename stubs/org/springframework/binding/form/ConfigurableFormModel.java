// Stand-in for Spring Rich Client: ConfigurableFormModel, a form model to which value models can be added.
package org.springframework.binding.form;

import org.springframework.binding.convert.Converter;
import org.springframework.binding.value.ValueModel;

public interface ConfigurableFormModel extends FormModel {

    void setId(String id);

    /** Adds a value model for a field that isn't a property of the form object. */
    ValueModel add(String propertyName, ValueModel valueModel);

    ValueModel add(String propertyName, ValueModel valueModel, FieldMetadata metadata);

    /**
     * Converters for the property: toConverter turns its values into those of a target class (see
     * getValueModel(String, Class)), fromConverter turns them back into the property's type.
     */
    void registerPropertyConverter(String propertyName, Converter toConverter, Converter fromConverter);
}
