// Stand-in for Spring Rich Client: RulesSource, where the validation rules of bean classes come from.
package org.springframework.rules;

public interface RulesSource {

    /** The rules for the bean class (or its nearest superclass with rules), null if none. */
    Rules getRules(Class domainObjectType);

    Rules getRules(Class domainObjectType, String contextId);
}
