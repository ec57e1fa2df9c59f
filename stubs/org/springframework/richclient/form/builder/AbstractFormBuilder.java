// Stand-in for Spring Rich Client: AbstractFormBuilder, the base of form builders: bindings from the binding
// factory and labels from the fields' faces (each label shown to the form component interceptor).
package org.springframework.richclient.form.builder;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public abstract class AbstractFormBuilder {

    private final BindingFactory bindingFactory;

    private ComponentFactory componentFactory;

    private FormComponentInterceptor interceptor;

    private boolean interceptorLookedUp;

    protected AbstractFormBuilder(BindingFactory bindingFactory) {
        this.bindingFactory = bindingFactory;
    }

    protected BindingFactory getBindingFactory() {
        return bindingFactory;
    }

    protected FormModel getFormModel() {
        return bindingFactory.getFormModel();
    }

    protected ComponentFactory getComponentFactory() {
        if (componentFactory == null) {
            componentFactory = ApplicationServicesLocator.services().getService(ComponentFactory.class);
        }
        return componentFactory;
    }

    public void setComponentFactory(ComponentFactory componentFactory) {
        this.componentFactory = componentFactory;
    }

    protected Binding createDefaultBinding(String fieldName) {
        return bindingFactory.createBinding(fieldName);
    }

    /** A label showing the field's face (text, mnemonic, icon), labelling the component if one is given. */
    protected JLabel createLabelFor(String fieldName, JComponent component) {
        JLabel label = new JLabel();
        getFormModel().getFieldFace(fieldName).configure(label);
        if (component != null) {
            label.setLabelFor(component);
        }
        FormComponentInterceptor formInterceptor = getFormComponentInterceptor();
        if (formInterceptor != null) {
            formInterceptor.processLabel(fieldName, label);
        }
        return label;
    }

    private FormComponentInterceptor getFormComponentInterceptor() {
        if (!interceptorLookedUp) {
            interceptorLookedUp = true;
            FormComponentInterceptorFactory factory;
            try {
                factory = ApplicationServicesLocator.services().getService(
                        FormComponentInterceptorFactory.class);
            } catch (IllegalStateException e) {
                // no interceptor factory configured: labels are used as they are
                factory = null;
            }
            interceptor = factory != null ? factory.getInterceptor(getFormModel()) : null;
        }
        return interceptor;
    }
}
