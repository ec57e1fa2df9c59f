// Stand-in for Spring Rich Client: Constraints, the factory of common value and property constraints.
package org.springframework.rules.factory;

import java.util.Collection;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.core.closure.Constraint;
import org.springframework.rules.constraint.property.AbstractPropertyConstraint;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.rules.constraint.property.PropertyValueConstraint;
import org.springframework.rules.reporting.TypeResolvable;
import org.springframework.util.ObjectUtils;

public class Constraints {

    private static final Constraints INSTANCE = new Constraints();

    public static Constraints instance() {
        return INSTANCE;
    }

    /** True for a value equal to the given one. */
    public Constraint eq(final Object value) {
        return new TypedConstraint("equals", "equals " + value) {
            public boolean test(Object argument) {
                return ObjectUtils.nullSafeEquals(argument, value);
            }
        };
    }

    /** True when the property equals the value. */
    public PropertyConstraint eq(String propertyName, Object value) {
        return new PropertyValueConstraint(propertyName, eq(value));
    }

    /** True for a value (Comparable) greater than or equal to the given one. */
    public Constraint gte(final Object value) {
        return new TypedConstraint("gte", "greater than or equal to " + value) {
            @SuppressWarnings("unchecked")
            public boolean test(Object argument) {
                return argument instanceof Comparable && value != null && ((Comparable) argument).compareTo(value) >= 0;
            }
        };
    }

    /** True when the property is greater than or equal to the value. */
    public PropertyConstraint gte(String propertyName, Object value) {
        return new PropertyValueConstraint(propertyName, gte(value));
    }

    /** True for text (or null) of at least the length; a value that isn't text counts by its string form. */
    public Constraint minLength(final int length) {
        return new TypedConstraint("minLength", "at least " + length + " characters") {
            public boolean test(Object argument) {
                return argument != null && argument.toString().length() >= length;
            }
        };
    }

    /** True for a value that is present: not null, not blank text, not an empty collection or array. */
    public Constraint required() {
        return new TypedConstraint("required", "required") {
            public boolean test(Object argument) {
                if (argument == null) {
                    return false;
                }
                if (argument instanceof String) {
                    return ((String) argument).trim().length() > 0;
                }
                if (argument instanceof Collection) {
                    return !((Collection<?>) argument).isEmpty();
                }
                if (argument.getClass().isArray()) {
                    return java.lang.reflect.Array.getLength(argument) > 0;
                }
                return true;
            }
        };
    }

    /** True when the property has a value. */
    public PropertyConstraint required(String propertyName) {
        return new RequiredPropertyConstraint(propertyName, required());
    }

    private abstract static class TypedConstraint implements Constraint, TypeResolvable {

        private final String type;

        private final String text;

        TypedConstraint(String type, String text) {
            this.type = type;
            this.text = text;
        }

        public String getType() {
            return type;
        }

        public String toString() {
            return text;
        }
    }

    private static final class RequiredPropertyConstraint extends AbstractPropertyConstraint implements TypeResolvable {

        private final Constraint required;

        RequiredPropertyConstraint(String propertyName, Constraint required) {
            super(propertyName);
            this.required = required;
        }

        protected boolean test(PropertyAccessStrategy domainObjectAccessStrategy) {
            return required.test(domainObjectAccessStrategy.getPropertyValue(getPropertyName()));
        }

        public String getType() {
            return "required";
        }

        public String toString() {
            return getPropertyName() + " required";
        }
    }
}
