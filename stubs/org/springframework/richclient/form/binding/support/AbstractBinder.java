// Stand-in for Spring Rich Client: AbstractBinder, a binder that makes its control from the context and binds it.
package org.springframework.richclient.form.binding.support;

import java.util.Collections;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binder;
import org.springframework.richclient.form.binding.Binding;

public abstract class AbstractBinder implements Binder {

    protected final Log logger = LogFactory.getLog(getClass());

    private final Class requiredSourceClass;

    private final String[] supportedContextKeys;

    protected AbstractBinder(Class requiredSourceClass) {
        this(requiredSourceClass, new String[0]);
    }

    protected AbstractBinder(Class requiredSourceClass, String[] supportedContextKeys) {
        this.requiredSourceClass = requiredSourceClass;
        this.supportedContextKeys = supportedContextKeys;
    }

    public Binding bind(FormModel formModel, String formPropertyPath, Map context) {
        if (context == null) {
            context = Collections.EMPTY_MAP;
        }
        // Context keys are not checked against the supported keys in this stub, unlike Spring Rich
        // Client, where binding with a key the binder does not support is rejected.
        return bind(createControl(context), formModel, formPropertyPath, context);
    }

    public Binding bind(JComponent control, FormModel formModel, String formPropertyPath, Map context) {
        if (context == null) {
            context = Collections.EMPTY_MAP;
        }
        return doBind(control, formModel, formPropertyPath, context);
    }

    protected abstract JComponent createControl(Map context);

    protected abstract Binding doBind(JComponent control, FormModel formModel, String formPropertyPath, Map context);

    protected Class getRequiredSourceClass() {
        return requiredSourceClass;
    }

    protected String[] getSupportedContextKeys() {
        return supportedContextKeys;
    }

    protected ComponentFactory getComponentFactory() {
        return ApplicationServicesLocator.services().getService(ComponentFactory.class);
    }
}
