// Stand-in for Spring Rich Client: CompoundConstraint, a constraint made of other constraints.
package org.springframework.rules.constraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.core.closure.Constraint;

public abstract class CompoundConstraint implements Constraint {

    private final List<Constraint> constraints = new ArrayList<Constraint>();

    protected CompoundConstraint(Constraint... constraints) {
        for (Constraint c : constraints) {
            add(c);
        }
    }

    public CompoundConstraint add(Constraint constraint) {
        constraints.add(constraint);
        return this;
    }

    public List<Constraint> getConstraints() {
        return Collections.unmodifiableList(constraints);
    }

    public int size() {
        return constraints.size();
    }
}
