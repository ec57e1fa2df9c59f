// Stand-in for Spring Rich Client: And, true when all of its constraints are.
package org.springframework.rules.constraint;

import org.springframework.core.closure.Constraint;

public class And extends CompoundConstraint {

    public And(Constraint... constraints) {
        super(constraints);
    }

    public boolean test(Object argument) {
        for (Constraint c : getConstraints()) {
            if (!c.test(argument)) {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        return "and" + getConstraints();
    }
}
