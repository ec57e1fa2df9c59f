// Stand-in for Spring Rich Client: SwingBindingFactory, makes Swing bindings for the properties of one form model
// (binder chosen by control type or property type) and applies the form component interceptors to each control.
package org.springframework.richclient.form.binding.swing;

import java.awt.Component;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.form.binding.Binder;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.builder.FormComponentInterceptor;
import org.springframework.richclient.form.builder.FormComponentInterceptorFactory;

public class SwingBindingFactory implements BindingFactory {

    private final FormModel formModel;

    private FormComponentInterceptor interceptor;

    private boolean interceptorLookedUp;

    public SwingBindingFactory(FormModel formModel) {
        this.formModel = formModel;
    }

    public FormModel getFormModel() {
        return formModel;
    }

    protected SwingBinderSelectionStrategy getBinderSelectionStrategy() {
        return ApplicationServicesLocator.services().getService(
                SwingBinderSelectionStrategy.class);
    }

    public Binding createBinding(String propertyPath) {
        return createBinding(propertyPath, Collections.EMPTY_MAP);
    }

    public Binding createBinding(String propertyPath, Map context) {
        Class propertyType = formModel.getFieldMetadata(propertyPath).getPropertyType();
        Binder binder = getBinderSelectionStrategy().selectBinderForPropertyType(propertyType);
        return interceptBinding(binder.bind(formModel, propertyPath, context));
    }

    public Binding createBinding(Class controlType, String propertyPath) {
        return createBinding(controlType, propertyPath, Collections.EMPTY_MAP);
    }

    public Binding createBinding(Class controlType, String propertyPath, Map context) {
        Binder binder = getBinderSelectionStrategy().selectBinderForControlType(controlType);
        return interceptBinding(binder.bind(formModel, propertyPath, context));
    }

    public Binding bindControl(JComponent control, String propertyPath) {
        return bindControl(control, propertyPath, Collections.EMPTY_MAP);
    }

    public Binding bindControl(JComponent control, String propertyPath, Map context) {
        Binder binder = getBinderSelectionStrategy().selectBinderForControlType(control.getClass());
        return interceptBinding(binder.bind(control, formModel, propertyPath, context));
    }

    /** Lets the interceptor of the form model see the binding's control. */
    protected Binding interceptBinding(Binding binding) {
        FormComponentInterceptor formInterceptor = getInterceptor();
        if (formInterceptor != null) {
            formInterceptor.processComponent(binding.getProperty(), binding.getControl());
        }
        return binding;
    }

    private FormComponentInterceptor getInterceptor() {
        if (!interceptorLookedUp) {
            interceptorLookedUp = true;
            FormComponentInterceptorFactory factory;
            try {
                factory = ApplicationServicesLocator.services().getService(
                        FormComponentInterceptorFactory.class);
            } catch (IllegalStateException e) {
                // no interceptor factory configured: the controls are used as they are
                factory = null;
            }
            interceptor = factory != null ? factory.getInterceptor(formModel) : null;
        }
        return interceptor;
    }

    public Binding createBoundComboBox(String formProperty) {
        return createBinding(JComboBox.class, formProperty);
    }

    public Binding createBoundComboBox(String formProperty, Object selectableItems) {
        return createBinding(JComboBox.class, formProperty, context(ComboBoxBinder.SELECTABLE_ITEMS_KEY, selectableItems));
    }

    /** Items shown by the value of their property renderedProperty. */
    public Binding createBoundComboBox(String formProperty, ValueModel selectableItemsHolder,
            final String renderedProperty) {
        Map context = context(ComboBoxBinder.SELECTABLE_ITEMS_KEY, selectableItemsHolder);
        context.put(ComboBoxBinder.RENDERER_KEY, new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null) {
                    Object text = new BeanWrapperImpl(value).getPropertyValue(renderedProperty);
                    setText(text == null ? "" : text.toString());
                }
                return this;
            }
        });
        return createBinding(JComboBox.class, formProperty, context);
    }

    public Binding createBoundList(String formProperty) {
        return createBinding(JList.class, formProperty);
    }

    public Binding createBoundList(String formProperty, Object selectableItems) {
        return createBinding(JList.class, formProperty, context(ListBinder.SELECTABLE_ITEMS_KEY, selectableItems));
    }

    public Binding createBoundLabel(String formProperty) {
        return createBinding(JLabel.class, formProperty);
    }

    public Binding createBoundCheckBox(String formProperty) {
        return createBinding(JCheckBox.class, formProperty);
    }

    private static Map context(String key, Object value) {
        Map context = new HashMap();
        context.put(key, value);
        return context;
    }
}
