// Stand-in for Spring Rich Client: DefaultRulesSource, the rules of bean classes, looked up by class (then by its
// superclasses and interfaces).
package org.springframework.rules.support;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;

public class DefaultRulesSource implements RulesSource {

    private final Map<Class, Rules> rules = new LinkedHashMap<Class, Rules>();

    public void addRules(Rules rules) {
        this.rules.put(rules.getDomainObjectType(), rules);
    }

    public void setRules(List<Rules> rules) {
        this.rules.clear();
        for (Rules r : rules) {
            addRules(r);
        }
    }

    public Rules getRules(Class domainObjectType) {
        for (Class type = domainObjectType; type != null; type = type.getSuperclass()) {
            Rules found = rules.get(type);
            if (found != null) {
                return found;
            }
            for (Class iface : type.getInterfaces()) {
                found = rules.get(iface);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** There are no per-context rules: the same as getRules(domainObjectType). */
    public Rules getRules(Class domainObjectType, String contextId) {
        // This stub ignores contextId; Spring Rich Client keeps rules per context.
        return getRules(domainObjectType);
    }
}
