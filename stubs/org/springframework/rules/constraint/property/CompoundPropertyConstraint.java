// Stand-in for Spring Rich Client: CompoundPropertyConstraint, a compound (And, Or...) of property constraints used as
// one property constraint: it depends on every property of its parts and is named after the first.
package org.springframework.rules.constraint.property;

import org.springframework.core.closure.Constraint;
import org.springframework.rules.constraint.CompoundConstraint;

public class CompoundPropertyConstraint implements PropertyConstraint {

    private final CompoundConstraint compoundConstraint;

    public CompoundPropertyConstraint(CompoundConstraint compoundConstraint) {
        this.compoundConstraint = compoundConstraint;
    }

    public CompoundConstraint getPredicate() {
        return compoundConstraint;
    }

    public String getPropertyName() {
        for (Constraint c : compoundConstraint.getConstraints()) {
            if (c instanceof PropertyConstraint) {
                return ((PropertyConstraint) c).getPropertyName();
            }
        }
        return null;
    }

    public boolean isDependentOn(String propertyName) {
        for (Constraint c : compoundConstraint.getConstraints()) {
            if (c instanceof PropertyConstraint && ((PropertyConstraint) c).isDependentOn(propertyName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isCompoundRule() {
        return true;
    }

    public boolean test(Object argument) {
        return compoundConstraint.test(argument);
    }

    public String toString() {
        return compoundConstraint.toString();
    }
}
