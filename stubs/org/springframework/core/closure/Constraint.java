// Stand-in for Spring Rich Client (spring-core closure): Constraint, a test on one argument.
package org.springframework.core.closure;

public interface Constraint {

    boolean test(Object argument);
}
