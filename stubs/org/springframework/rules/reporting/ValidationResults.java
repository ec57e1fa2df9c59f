// Stand-in for Spring Rich Client: the results of testing a constraint on a value.
package org.springframework.rules.reporting;

import org.springframework.core.closure.Constraint;

public interface ValidationResults {

    Object getRejectedValue();

    Constraint getViolatedConstraint();

    int getViolatedCount();
}
