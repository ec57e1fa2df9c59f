// Stand-in for Spring Rich Client: ObjectPropertyAccessStrategy, the properties of one fixed object.
package org.springframework.binding.support;

import org.springframework.binding.value.support.ValueHolder;

public class ObjectPropertyAccessStrategy extends BeanPropertyAccessStrategy {

    public ObjectPropertyAccessStrategy(Object target) {
        super(new ValueHolder(target));
    }
}
