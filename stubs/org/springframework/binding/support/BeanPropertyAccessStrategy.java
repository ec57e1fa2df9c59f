// Stand-in for Spring Rich Client: BeanPropertyAccessStrategy, the properties of a bean (held in a value model)
// through spring-beans' BeanWrapperImpl; property paths may be nested ("a.b") or indexed ("map[key]").
package org.springframework.binding.support;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.InvalidPropertyException;
import org.springframework.beans.NullValueInNestedPathException;
import org.springframework.beans.PropertyAccessorUtils;
import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.PropertyMetadataAccessStrategy;
import org.springframework.binding.value.PropertyChangePublisher;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.AbstractValueModel;
import org.springframework.binding.value.support.ValueHolder;

public class BeanPropertyAccessStrategy implements PropertyAccessStrategy, PropertyMetadataAccessStrategy {

    private final ValueModel domainObjectHolder;

    private final BeanWrapperImpl beanWrapper = new BeanWrapperImpl(false);

    private final Map<String, PropertyValueModel> valueModels = new HashMap<String, PropertyValueModel>();

    private Object wrappedObject;

    public BeanPropertyAccessStrategy(Object bean) {
        this(new ValueHolder(bean));
    }

    public BeanPropertyAccessStrategy(final ValueModel domainObjectHolder) {
        this.domainObjectHolder = domainObjectHolder;
        domainObjectHolder.addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                domainObjectChanged();
            }
        });
    }

    private BeanWrapperImpl wrapper() {
        Object domainObject = domainObjectHolder.getValue();
        if (domainObject != wrappedObject) {
            wrappedObject = domainObject;
            if (domainObject != null) {
                beanWrapper.setWrappedInstance(domainObject);
            }
        }
        return domainObject == null ? null : beanWrapper;
    }

    private void domainObjectChanged() {
        for (PropertyValueModel model : valueModels.values().toArray(new PropertyValueModel[0])) {
            model.domainObjectChanged();
        }
    }

    public Object getDomainObject() {
        return domainObjectHolder.getValue();
    }

    public ValueModel getDomainObjectHolder() {
        return domainObjectHolder;
    }

    public PropertyMetadataAccessStrategy getMetadataAccessStrategy() {
        return this;
    }

    /** The value of the property; null while there's no domain object or a nested path passes a null. */
    public Object getPropertyValue(String propertyPath) {
        BeanWrapperImpl wrapper = wrapper();
        if (wrapper == null) {
            return null;
        }
        try {
            return wrapper.getPropertyValue(propertyPath);
        } catch (NullValueInNestedPathException e) {
            return null;
        }
    }

    public void setPropertyValue(String propertyPath, Object value) {
        BeanWrapperImpl wrapper = wrapper();
        if (wrapper == null) {
            throw new IllegalStateException("No domain object to set property '" + propertyPath + "' on");
        }
        wrapper.setPropertyValue(propertyPath, value);
    }

    public ValueModel getPropertyValueModel(String propertyPath) {
        PropertyValueModel model = valueModels.get(propertyPath);
        if (model == null) {
            model = new PropertyValueModel(propertyPath);
            valueModels.put(propertyPath, model);
        }
        return model;
    }

    public Class getPropertyType(String propertyPath) {
        BeanWrapperImpl wrapper = wrapper();
        if (wrapper == null) {
            return null;
        }
        try {
            Class type = wrapper.getPropertyType(propertyPath);
            if (type == null) {
                Object value = getPropertyValue(propertyPath);
                type = value != null ? value.getClass() : null;
            }
            return type;
        } catch (InvalidPropertyException e) {
            return null;
        }
    }

    public boolean isReadable(String propertyPath) {
        BeanWrapperImpl wrapper = wrapper();
        return wrapper != null && wrapper.isReadableProperty(propertyPath);
    }

    public boolean isWriteable(String propertyPath) {
        BeanWrapperImpl wrapper = wrapper();
        return wrapper != null && wrapper.isWritableProperty(propertyPath);
    }

    /**
     * The value model of one property. It fires when the domain object is replaced, when it is set through it,
     * and (for a property whose last part is a plain name, on a bean that publishes property changes) when the bean
     * holding it says it changed; the bean of a nested path ("list[0].icon") is followed through the value model
     * of its own path ("list[0]"). A property that can be written only reads as null.
     */
    private class PropertyValueModel extends AbstractValueModel implements PropertyChangeListener {

        private final String propertyPath;

        private final String parentPath;

        private final String property;

        private PropertyChangePublisher publisher;

        private Object lastValue;

        PropertyValueModel(String propertyPath) {
            this.propertyPath = propertyPath;
            int separator = PropertyAccessorUtils.getLastNestedPropertySeparatorIndex(propertyPath);
            this.parentPath = separator > -1 ? propertyPath.substring(0, separator) : null;
            String last = propertyPath.substring(separator + 1);
            this.property = last.matches("[\\w$]+") ? last : null;
            if (parentPath != null) {
                getPropertyValueModel(parentPath).addValueChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        domainObjectChanged();
                    }
                });
            }
            listenToBean();
            lastValue = read();
        }

        /** Listens to the bean that holds the property: the domain object, or the value of the parent path. */
        private void listenToBean() {
            if (publisher != null) {
                publisher.removePropertyChangeListener(property, this);
                publisher = null;
            }
            Object bean = parentPath == null ? getDomainObject() : isReadable(parentPath) ? getPropertyValue(parentPath) : null;
            if (property != null && bean instanceof PropertyChangePublisher) {
                publisher = (PropertyChangePublisher) bean;
                publisher.addPropertyChangeListener(property, this);
            }
        }

        void domainObjectChanged() {
            listenToBean();
            refresh();
        }

        private void refresh() {
            Object oldValue = lastValue;
            lastValue = read();
            fireValueChange(oldValue, lastValue);
        }

        public Object getValue() {
            lastValue = read();
            return lastValue;
        }

        public void setValue(Object value) {
            Object oldValue = lastValue;
            setPropertyValue(propertyPath, value);
            lastValue = read();
            fireValueChange(oldValue, lastValue);
        }

        public void propertyChange(PropertyChangeEvent evt) {
            refresh();
        }

        /** The property's value; null for a property that can be written only. */
        private Object read() {
            return isReadable(propertyPath) ? getPropertyValue(propertyPath) : null;
        }
    }
}
