// Stand-in for Spring Rich Client: AbstractPropertyConstraint, base of constraints on a property of a bean; the bean
// comes as a PropertyAccessStrategy, or as the bean itself (then read through a BeanPropertyAccessStrategy).
package org.springframework.rules.constraint.property;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.support.BeanPropertyAccessStrategy;

public abstract class AbstractPropertyConstraint implements PropertyConstraint {

    private String propertyName;

    protected AbstractPropertyConstraint() {
    }

    protected AbstractPropertyConstraint(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public boolean isDependentOn(String propertyName) {
        return getPropertyName() != null && getPropertyName().equals(propertyName);
    }

    public boolean isCompoundRule() {
        return false;
    }

    public boolean test(Object argument) {
        if (argument instanceof PropertyAccessStrategy) {
            return test((PropertyAccessStrategy) argument);
        }
        return test(new BeanPropertyAccessStrategy(argument));
    }

    protected abstract boolean test(PropertyAccessStrategy domainObjectAccessStrategy);

    public String toString() {
        return getClass().getSimpleName() + "[" + propertyName + "]";
    }
}
