// Stand-in for Spring Rich Client: AbstractBinding, a control bound to one property of a form model; it follows
// the enabled and read-only state of the property's field.
package org.springframework.richclient.form.binding.support;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComponent;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.richclient.factory.AbstractControlFactory;
import org.springframework.richclient.form.binding.Binding;

public abstract class AbstractBinding extends AbstractControlFactory implements Binding {

    protected final FormModel formModel;

    protected final String formPropertyPath;

    protected final FieldMetadata fieldMetadata;

    private final Class requiredSourceClass;

    protected AbstractBinding(FormModel formModel, String formPropertyPath, Class requiredSourceClass) {
        this.formModel = formModel;
        this.formPropertyPath = formPropertyPath;
        this.fieldMetadata = formModel.getFieldMetadata(formPropertyPath);
        this.requiredSourceClass = requiredSourceClass;
    }

    public String getProperty() {
        return formPropertyPath;
    }

    public FormModel getFormModel() {
        return formModel;
    }

    protected Class getRequiredSourceClass() {
        return requiredSourceClass;
    }

    protected Class getPropertyType() {
        return fieldMetadata.getPropertyType();
    }

    protected JComponent createControl() {
        JComponent control = doBindControl();
        PropertyChangeListener stateListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (FieldMetadata.READ_ONLY_PROPERTY.equals(evt.getPropertyName())) {
                    readOnlyChanged();
                } else {
                    enabledChanged();
                }
            }
        };
        fieldMetadata.addPropertyChangeListener(FieldMetadata.ENABLED_PROPERTY, stateListener);
        fieldMetadata.addPropertyChangeListener(FieldMetadata.READ_ONLY_PROPERTY, stateListener);
        readOnlyChanged();
        enabledChanged();
        return control;
    }

    /** Makes (or takes) the control and hooks it to the value model. */
    protected abstract JComponent doBindControl();

    protected abstract void enabledChanged();

    protected abstract void readOnlyChanged();

    protected boolean isEnabled() {
        return fieldMetadata.isEnabled();
    }

    protected boolean isReadOnly() {
        return fieldMetadata.isReadOnly();
    }

    protected ValueModel getValueModel() {
        return formModel.getValueModel(formPropertyPath);
    }

    protected Object getValue() {
        return getValueModel().getValue();
    }

    /** Converts between arrays, collections and simple types (numbers, strings, booleans, enums). */
    protected Object convertValue(Object value, Class targetClass) {
        if (value == null || targetClass == null || targetClass.isInstance(value)) {
            return value;
        }
        if (targetClass.isArray()) {
            Collection items = value instanceof Collection ? (Collection) value : Arrays.asList(toArray(value));
            Object array = Array.newInstance(targetClass.getComponentType(), items.size());
            int i = 0;
            for (Object item : items) {
                Array.set(array, i++, item);
            }
            return array;
        }
        if (Collection.class.isAssignableFrom(targetClass)) {
            Collection items = Set.class.isAssignableFrom(targetClass) ? new LinkedHashSet() : new ArrayList();
            items.addAll(value instanceof Collection ? (Collection) value : Arrays.asList(toArray(value)));
            return items;
        }
        return DefaultConversionService.getSharedInstance().convert(value, targetClass);
    }

    private static Object[] toArray(Object value) {
        if (value.getClass().isArray()) {
            Object[] items = new Object[Array.getLength(value)];
            for (int i = 0; i < items.length; i++) {
                items[i] = Array.get(value, i);
            }
            return items;
        }
        return new Object[] { value };
    }
}
