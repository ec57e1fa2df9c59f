// Stand-in for Spring Rich Client: TypeResolvable, a constraint that names its message code itself.
package org.springframework.rules.reporting;

public interface TypeResolvable {

    String getType();
}
