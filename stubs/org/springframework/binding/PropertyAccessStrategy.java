// Stand-in for Spring Rich Client: PropertyAccessStrategy, reads and writes the properties of a domain object,
// each property also as a value model.
package org.springframework.binding;

import org.springframework.binding.value.ValueModel;

public interface PropertyAccessStrategy {

    /** A value model of the property (cached: the same model for the same path). */
    ValueModel getPropertyValueModel(String propertyPath);

    Object getPropertyValue(String propertyPath);

    PropertyMetadataAccessStrategy getMetadataAccessStrategy();

    Object getDomainObject();

    ValueModel getDomainObjectHolder();
}
