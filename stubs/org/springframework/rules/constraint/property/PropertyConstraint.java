// Stand-in for Spring Rich Client: PropertyConstraint, a constraint on a property of a bean, tested through a property access strategy.
package org.springframework.rules.constraint.property;

import org.springframework.core.closure.Constraint;

public interface PropertyConstraint extends Constraint {

    String getPropertyName();

    /** Whether the outcome depends on the value of the property. */
    boolean isDependentOn(String propertyName);

    /** Whether this constraint is made of constraints on several properties. */
    boolean isCompoundRule();
}
