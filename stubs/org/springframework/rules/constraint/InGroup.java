// Stand-in for Spring Rich Client: InGroup, true for a value that is one of a group.
package org.springframework.rules.constraint;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.core.closure.Constraint;
import org.springframework.rules.reporting.TypeResolvable;

public class InGroup implements Constraint, TypeResolvable {

    private final Set<Object> group;

    public InGroup(Collection<?> group) {
        this.group = new LinkedHashSet<Object>(group);
    }

    public InGroup(Object[] group) {
        this(Arrays.asList(group));
    }

    public boolean test(Object value) {
        return group.contains(value);
    }

    public String getType() {
        return "inGroup";
    }

    public String toString() {
        return "in group " + group;
    }
}
