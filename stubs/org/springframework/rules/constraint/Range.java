// Stand-in for Spring Rich Client: Range, true for a value between a minimum and a maximum (both included), compared
// naturally or with a comparator.
package org.springframework.rules.constraint;

import java.util.Comparator;

import org.springframework.core.closure.Constraint;
import org.springframework.rules.reporting.TypeResolvable;

public class Range implements Constraint, TypeResolvable {

    private final Object min;

    private final Object max;

    private final Comparator comparator;

    public Range(Comparable min, Comparable max) {
        this(min, max, null);
    }

    public Range(Object min, Object max, Comparator comparator) {
        this.min = min;
        this.max = max;
        this.comparator = comparator;
    }

    public Object getMin() {
        return min;
    }

    public Object getMax() {
        return max;
    }

    public boolean test(Object value) {
        if (value == null) {
            return false;
        }
        return compare(value, min) >= 0 && compare(value, max) <= 0;
    }

    @SuppressWarnings("unchecked")
    private int compare(Object a, Object b) {
        if (comparator != null) {
            return comparator.compare(a, b);
        }
        return ((Comparable) a).compareTo(b);
    }

    public String getType() {
        return "range";
    }

    public String toString() {
        return "in range " + min + ".." + max;
    }
}
