// Stand-in for Spring Rich Client: Not, true when its constraint isn't.
package org.springframework.rules.constraint;

import org.springframework.core.closure.Constraint;

public class Not implements Constraint {

    private final Constraint constraint;

    public Not(Constraint constraint) {
        this.constraint = constraint;
    }

    public Constraint getConstraint() {
        return constraint;
    }

    public boolean test(Object argument) {
        return !constraint.test(argument);
    }

    public String toString() {
        return "not " + constraint;
    }
}
