// Stand-in for Spring Rich Client: Rules, the validation rules (property constraints) of one bean class.
package org.springframework.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.core.closure.Constraint;
import org.springframework.rules.constraint.And;
import org.springframework.rules.constraint.CompoundConstraint;
import org.springframework.rules.constraint.property.CompoundPropertyConstraint;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.rules.constraint.property.PropertyValueConstraint;

public class Rules {

    private final Class domainObjectType;

    private final List<PropertyConstraint> constraints = new ArrayList<PropertyConstraint>();

    public Rules(Class domainObjectType) {
        this.domainObjectType = domainObjectType;
    }

    public Class getDomainObjectType() {
        return domainObjectType;
    }

    public Rules add(PropertyConstraint constraint) {
        constraints.add(constraint);
        return this;
    }

    /** A compound of property constraints, kept as one rule. */
    public Rules add(CompoundConstraint constraint) {
        return add(new CompoundPropertyConstraint(constraint));
    }

    /** The value of the property must pass the constraint. */
    public Rules add(String propertyName, Constraint valueConstraint) {
        return add(new PropertyValueConstraint(propertyName, valueConstraint));
    }

    /** The value of the property must pass all the constraints. */
    public Rules add(String propertyName, Constraint[] valueConstraints) {
        return add(propertyName, new And(valueConstraints));
    }

    public List<PropertyConstraint> getPropertyConstraints() {
        return Collections.unmodifiableList(constraints);
    }

    /** The rules on the property (all of them as one), null if none. */
    public PropertyConstraint getPropertyConstraint(String propertyName) {
        List<PropertyConstraint> found = new ArrayList<PropertyConstraint>();
        for (PropertyConstraint c : constraints) {
            if (propertyName.equals(c.getPropertyName())) {
                found.add(c);
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        if (found.size() == 1) {
            return found.get(0);
        }
        return new CompoundPropertyConstraint(new And(found.toArray(new Constraint[found.size()])));
    }

    public String toString() {
        return "Rules[" + (domainObjectType != null ? domainObjectType.getName() : null) + ": " + constraints + "]";
    }
}
