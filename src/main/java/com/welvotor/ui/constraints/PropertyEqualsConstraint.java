/*
 * Passes when a property equals any of the given fixed values or the current value of any given
 * ValueModel, using the optional Comparator or else null-safe equals. Fixed values are tried first
 * and the first match wins.
 */
package com.welvotor.ui.constraints;

import java.util.Comparator;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.value.ValueModel;
import org.springframework.rules.constraint.property.AbstractPropertyConstraint;

public class PropertyEqualsConstraint extends AbstractPropertyConstraint {
    private final Object[] values;
    private final ValueModel[] valueModels;
    private final Comparator comparator;

    public PropertyEqualsConstraint(String property, Object... values) {
        this(property, values, null, null);
    }

    public PropertyEqualsConstraint(String property, ValueModel... valueModels) {
        this(property, null, valueModels, null);
    }

    public PropertyEqualsConstraint(String property, Comparator comparator, Object... values) {
        this(property, values, null, comparator);
    }

    public PropertyEqualsConstraint(String property, Comparator comparator, ValueModel... valueModels) {
        this(property, null, valueModels, comparator);
    }
    
    /**
     * Either array may be null and is then skipped; with both null the test always fails.
     */
    public PropertyEqualsConstraint(String property, Object[] values, ValueModel[] valueModels, Comparator comparator) {
        super(property);
        this.values = values;
        this.valueModels = valueModels;
        this.comparator = comparator;
    }

    protected boolean test(PropertyAccessStrategy propAccess) {
        Object obj = propAccess.getPropertyValue(getPropertyName());
        if (values != null) {
            for (Object value : values) {
                if (compare(obj, value)) {
                    return true;
                }
            }
        }
        if (valueModels != null) {
            for (ValueModel valueModel : valueModels) {
                // Each ValueModel is read at test time, so later changes to it affect the next
                // validation.
                Object value = valueModel.getValue();
                if (compare(obj, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Protected so subclasses can change what counts as equal; a comparator result of 0 means
     * equal, and without a comparator null matches only null.
     */
    protected boolean compare(Object left, Object right) {
        if (comparator != null) {
            return comparator.compare(left, right) == 0;
        }
        if (left == null) {
            return right == null;
        }
        return left.equals(right);
    }
}
