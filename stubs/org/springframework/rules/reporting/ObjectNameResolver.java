// Stand-in for Spring Rich Client: ObjectNameResolver, turns a property name into the name shown in messages.
package org.springframework.rules.reporting;

public interface ObjectNameResolver {

    String resolveObjectName(String objectName);
}
