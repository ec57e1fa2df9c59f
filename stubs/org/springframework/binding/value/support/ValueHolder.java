// Stand-in for Spring Rich Client: ValueHolder, a value model that holds its value itself.
package org.springframework.binding.value.support;

public class ValueHolder extends AbstractValueModel {

    private Object value;

    public ValueHolder() {
        this(null);
    }

    public ValueHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        Object oldValue = this.value;
        this.value = value;
        fireValueChange(oldValue, value);
    }
}
