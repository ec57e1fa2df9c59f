// Stand-in for Spring Rich Client: PropertyMetadataAccessStrategy, the types and access of the properties of a domain object.
package org.springframework.binding;

public interface PropertyMetadataAccessStrategy {

    Class getPropertyType(String propertyPath);

    boolean isReadable(String propertyPath);

    boolean isWriteable(String propertyPath);
}
