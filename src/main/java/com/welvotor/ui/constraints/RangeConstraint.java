package com.welvotor.ui.constraints;

import com.welvotor.phoenix.constraints.WrappingPropertyConstraint;
import java.util.Comparator;

import org.springframework.rules.constraint.Range;

/**
 * This RangeConstraint displays the appropriate min and max values.
 *
 * @see org.springframework.rules.constraint.Range
 */
public class RangeConstraint extends WrappingPropertyConstraint {

    /**
     * Constructor for a range validator where the end points are comparable objects.
     * The user may create this object using the version with
     * java.util.Comparator, however.
     */
    public RangeConstraint(String propertyName, Comparable<?> min, Comparable<?> max) {
        // min and max are also passed as message args, so the error shows the bounds.
        super(propertyName, new Range((Comparable<Object>) min, (Comparable<Object>) max), "RangeConstraint.label", min, max);
    }

    /**
     * Constructor for a range validator where the end points are arbitrary objects.
     */
    public RangeConstraint(String propertyName, Object min, Object max, Comparator<?> comparator) {
        super(propertyName, new Range(min, max,(Comparator<Object>) comparator), "RangeConstraint.label", min, max);
    }

}
