// Stand-in for Spring Rich Client: PropertyValueConstraint, a value constraint tested on the value of a property.
package org.springframework.rules.constraint.property;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.core.closure.Constraint;

public class PropertyValueConstraint extends AbstractPropertyConstraint {

    private final Constraint valueConstraint;

    public PropertyValueConstraint(String propertyName, Constraint valueConstraint) {
        super(propertyName);
        this.valueConstraint = valueConstraint;
    }

    public Constraint getConstraint() {
        return valueConstraint;
    }

    protected boolean test(PropertyAccessStrategy domainObjectAccessStrategy) {
        return valueConstraint.test(domainObjectAccessStrategy.getPropertyValue(getPropertyName()));
    }

    public String toString() {
        return getPropertyName() + " " + valueConstraint;
    }
}
